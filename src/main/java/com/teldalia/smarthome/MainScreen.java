/*
 * Connect screen that builds a server URL from the typed host and password plus the stored port
 * and base path, fetches it off the UI thread and inflates a dynamic dashboard layout from the
 * JSON reply. A click on the connect button starts DownloadDashboard, which opens a progress
 * dialog, writes status text into it while fetching and validating, then dismisses it and builds
 * the layout. The dialog field is shared between the activity and the task, so showDialog has to
 * run first. Layout, ids and SettingsActivity come from the com.galnoro.shs package.
 */
package com.teldalia.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldalia.smarthome.dynamic.DynamicLayout;
import com.teldalia.smarthome.dynamic.meta.SmartDashboard;
import com.teldalia.smarthome.exception.SmartException;
import com.teldalia.smarthome.remote.Client;
import com.galnoro.shs.SettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends Activity {

	/**
	 * Replaced on each showDialog call and used by the task's UI-thread callbacks; null before the
	 * first download.
	 */
	private ProgressDialog barProgressDialog;

	private EditText editIp;
	private EditText editPass;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnoro.shs.R.layout.activity_main_screen);

		Button connectButton = findViewById(com.galnoro.shs.R.id.Button01);
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DownloadDashboard dash = new DownloadDashboard();
				// The URL is built on the UI thread, where reading the text fields is allowed; the
				// two empty arguments are ignored by doInBackground.
				dash.execute(getUrl(), "", "");

			}
		});

		Button setupGuideButton = findViewById(com.galnoro.shs.R.id.button1);
		setupGuideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://homeautomation-help.example/How-to-setup-your-BeSmart-server----free-version-_f_3_con_28");
				Intent intnt = new Intent(Intent.ACTION_VIEW, uri);
				// Inside the anonymous listener this is the listener, so getActivity supplies the
				// enclosing activity.
				getActivity().startActivity(intnt);
			}
		});

		editIp = findViewById(com.galnoro.shs.R.id.editText1);
		editPass = findViewById(com.galnoro.shs.R.id.editText2);

		// Default host text, which the user may replace before connecting.
		editIp.setText("192.168.0.51");

	}

	/**
	 * Error dialog for a reply that fails as a dashboard; Yes opens a help page and No only
	 * dismisses it.
	 */
	public void showSmartExceptionMessage() {
		new AlertDialog.Builder(this)
				.setTitle("Error creating layout")
				.setMessage(
						"Can not build dynamic dashboard view. \n Would you like to get more help ?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri
										.parse("http://homeautomation-help.example/I-get-Error-creating-layout-error-on-Android----what-to-do-_f_3_con_191");
								Intent intnt = new Intent(Intent.ACTION_VIEW,
										uri);
								getActivity().startActivity(intnt);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
	}

	protected void showDialog() {

		// Each download gets a new dialog, set to 0 of 100; only its message text changes
		// afterwards.
		barProgressDialog = new ProgressDialog(this);

		barProgressDialog.setTitle("Connecting to BeSmartServer");
		barProgressDialog.setMessage("Establishing connection...");
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setProgress(0);
		barProgressDialog.setMax(100);
		barProgressDialog.show();

	}

	protected Activity getActivity() {
		return this;
	}

	/**
	 * A new instance per click, since an AsyncTask runs once; doInBackground runs on a worker
	 * thread and the other callbacks on the UI thread.
	 */
	class DownloadDashboard extends AsyncTask<String, String, String> {

		/**
		 * Set from the first execute argument and echoed in status messages.
		 */
		String url = "";

		@Override
		protected void onPreExecute() {
			showDialog();

		}

		@Override
		protected void onProgressUpdate(String... values) {

			// Each publishProgress here passes a single string, so values[0] is the whole message.
			barProgressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(String jsonResult) {

			barProgressDialog.dismiss();

			DynamicLayout dynlay = new DynamicLayout(getApplicationContext());

			try {

				// A SmartException from parsing the reply into SmartDashboard or from inflating it
				// shows the help dialog instead.
				dynlay.inflate(new SmartDashboard(jsonResult));
			} catch (SmartException e) {

				showSmartExceptionMessage();
			}

		}

		@Override
		protected String doInBackground(String... params) {

			url = params[0];

			publishProgress("Opening connection to:\n " + url);

			Client http = new Client();
			String result = http.get(url);

			// An empty reply counts as a failed connection; the shown reason comes from
			// getLastError.
			if ("".equals(result)) {
				publishProgress("Error while connecting to:\n " + url
						+ " \n Message:\n" + http.getLastError());
				// Once cancelled, AsyncTask ignores further publishProgress calls and skips
				// onPostExecute in favour of onCancelled, so this message remains visible.
				cancel(true);
			}

			publishProgress("Connection success. Processing result...");

			// only checks that the response parses as JSON
			try {
				new JSONObject(result);

			} catch (JSONException e) {
				publishProgress("Error while processing response. Are you connecting to BeSmartServer ?\n Message:\n"
						+ e.getMessage());
				// A reply that does not parse as JSON cancels the same way, so it never reaches
				// SmartDashboard.
				cancel(true);
			}

			// Passed to onPostExecute only if neither check cancelled the task.
			return result;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.galnoro.shs.R.menu.main_screen, menu);

		// Null checks guard ids missing from the menu; the settings item is looked up only inside
		// the about branch.
		MenuItem about = menu.findItem(com.galnoro.shs.R.id.about);
		
		if(about != null)
		{
		about.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick( MenuItem item ) {
		    // Returning true consumes the click, so onOptionsItemSelected does not also see it.
		    onMenuClick(item);
		    return true;
		  }
		});
		
			
		MenuItem settings = menu.findItem(com.galnoro.shs.R.id.action_settings);
		if(settings != null)
		{
			settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick( MenuItem item ) {
			    onMenuClick(item);
			    return true;
			  }
			});
		}
		
		}
		
		return true;
	}
	
	public void onMenuClick(MenuItem item)
	{

		// Items are told apart by their title text, so renaming or translating a title in the menu
		// resource disables its branch.
		if("About".equals(item.getTitle()))
		{
			Uri uri = Uri.parse("http://homeautomation-help.example");
			Intent intnt = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intnt);
		}

		
		if("Settings".equals(item.getTitle()))
		{
			 Intent i = new Intent(this, SettingsActivity.class);
             startActivity(i); 
		}
	}
	
	public String getUrl()
	{
		// Missing port or base path preferences become empty strings in the URL.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
		
		String port = settings.getString("http_port", "");
		String uri = settings.getString("base_uri","");
		
		String ip = editIp.getText().toString();
		String pass = editPass.getText().toString();
		
		return "http://"+ip+":"+port+uri+"/?p="+Uri.encode(pass);		
	}
	
}
