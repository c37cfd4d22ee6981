/*
 * Drives MainScreen end to end against a local HTTP server that runs as a child Java process on a
 * free port. The tests share that process's password and an answer file, and each test rewrites
 * the file before connecting. connect waits until AsyncTask's serial executor has drained and the
 * main looper is idle, so results can be asserted synchronously. The tests cover the dashboard
 * rows and the dialogs shown for a wrong password, a closed port, non-JSON and JSON without items.
 */
package com.galnoro.shs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Connect against the stand-in server stubs/HomeServer.java, started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	private static Process server;
	private static File answer;
	private static int port;
	/** A plain passphrase, with a space and a '#' that the URL must carry encoded. */
	private static final String PASSWORD = "my pass#1";

	@BeforeClass
	public static void startServer() throws Exception {
		// The server rereads this file on each request, so a test changes the answer just by
		// writing it.
		answer = File.createTempFile("answer", ".json");
		answer.deleteOnExit();
		port = freePort();
		// Uses the java binary of the running JVM, whose launcher can run a .java source file
		// directly.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		server = new ProcessBuilder(java, "stubs/HomeServer.java", "" + port, PASSWORD, "/home", answer.getPath())
				.inheritIO().start();
		// Polls every 100 ms until a TCP connect succeeds, which shows the server is listening.
		// After 30 s the last connection error is rethrown.
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void connectShowsTheDashboard() throws Exception {
		Files.write(answer.toPath(), Files.readAllBytes(Paths.get("stubs/dashboard.json")));
		MainScreen screen = connect(port, PASSWORD);

		ViewGroup content = screen.findViewById(android.R.id.content);
		// Assumes MainScreen puts the dashboard view as the content's first child.
		ViewGroup dashboard = (ViewGroup) content.getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < dashboard.getChildCount(); i++) {
			rows.add(((TextView) dashboard.getChildAt(i)).getText().toString());
		}
		// The title comes first, then "name: value" rows, as in DynamicLayout.inflate.
		assertEquals(Arrays.asList("My home", "Living room: 21.5 C", "Front door: closed",
				"Garage light: off", "Alarm: armed"), rows);
	}

	@Test
	public void connectErrorsAreShown() throws Exception {
		// The server answers a wrong password with 403, which URL.openStream reports as an
		// IOException carrying that response code.
		connect(port, "wrong");
		assertProgressMessage("Error while connecting to:\n http://127.0.0.1:" + port
				+ "/home/?p=wrong \n Message:\njava.io.IOException: Server returned HTTP response code: 403");
		// The port is released at once, so nothing listens there and the connection is refused.
		int deadPort = freePort();
		connect(deadPort, "secret");
		assertProgressMessage("Error while connecting to:\n http://127.0.0.1:" + deadPort
				+ "/home/?p=secret \n Message:\njava.net.ConnectException: Connection refused");

		Files.write(answer.toPath(), "<html>home</html>".getBytes());
		connect(port, PASSWORD);
		// Only the start is compared; the parse error's own text follows "Message:\n".
		assertProgressMessage("Error while processing response. Are you connecting to BeSmartServer ?\n Message:\n");

		Files.write(answer.toPath(), "{\"title\": \"My home\"}".getBytes());
		MainScreen screen = connect(port, PASSWORD);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Error creating layout", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through a Handler message, so the looper must run
		// before the intent exists.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://homeautomation-help.example/I-get-Error-creating-layout-error-on-Android----what-to-do-_f_3_con_191",
				intent.getDataString());
	}

	/** Presses Connect with the server at 127.0.0.1:port, then waits for the download to end. */
	private static MainScreen connect(int port, String password) throws Exception {
		MainScreen screen = Robolectric.setupActivity(MainScreen.class);
		// commit writes synchronously, so the port and base URI are in place before the click
		// builds the URL.
		PreferenceManager.getDefaultSharedPreferences(screen).edit()
				.putString("http_port", "" + port).putString("base_uri", "/home").commit();
		((EditText) screen.findViewById(R.id.editText1)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.editText2)).setText(password);
		screen.findViewById(R.id.Button01).performClick();
		// This no-op task runs only after every task queued before it on the serial executor, so
		// waiting on it waits for the download. It is capped at 30 s.
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(30, TimeUnit.SECONDS);
		// Runs the result callbacks that the background task posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static void assertProgressMessage(String start) {
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		String shown = message.getText().toString();
		// The shown text is used as the failure message.
		assertTrue(shown, shown.startsWith(start));
	}

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port. The socket closes on return, so the port is free
		// but not reserved.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
