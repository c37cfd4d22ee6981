/*
 * Checks MainScreen's initial UI through Robolectric. Each help button and the About item must
 * start an ACTION_VIEW intent. The settings item must open SettingsActivity, whose port and base
 * URI edits feed getUrl.
 */
package com.galnoro.shs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets a freshly created activity.
	 */
	private final MainScreen screen = Robolectric.setupActivity(MainScreen.class);

	@Test
	public void opensWithAddressPasswordAndButtons() {
		assertEquals("192.168.0.51", text(R.id.editText1));
		assertEquals("", text(R.id.editText2));
		assertEquals("Connect", text(R.id.Button01));
		assertEquals("Setup guide", text(R.id.button1));
		assertEquals("Video tutorial", text(R.id.Button02));
	}

	@Test
	public void buttonsAndAboutOpenTheirPages() {
		screen.findViewById(R.id.button1).performClick();
		assertViewed("http://homeautomation-help.example/How-to-setup-your-BeSmart-server----free-version-_f_3_con_28");
		screen.findViewById(R.id.Button02).performClick();
		assertViewed("http://www.youtube.com/watch?v=zMXCebH_eg8");
		optionsMenu().performIdentifierAction(R.id.about, 0);
		assertViewed("http://homeautomation-help.example");
	}

	@Test
	public void settingsSetThePortAndBaseUriThatConnectFetches() {
		optionsMenu().performIdentifierAction(R.id.action_settings, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((EditTextPreference) settings.findPreference("http_port")).setText("8123");
		((EditTextPreference) settings.findPreference("base_uri")).setText("/home");
		((EditText) screen.findViewById(R.id.editText2)).setText("secret");

		assertEquals("http://192.168.0.51:8123/home/?p=secret", screen.getUrl());
	}

	private Menu optionsMenu() {
		// The PopupMenu only supplies an empty Menu. onCreateOptionsMenu fills it so the items can
		// be triggered by id.
		Menu menu = new PopupMenu(screen, screen.findViewById(R.id.Button01)).getMenu();
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	private String text(int id) {
		TextView view = screen.findViewById(id);
		// Fails clearly when the id is absent from the layout, rather than with a
		// NullPointerException.
		assertNotNull(view);
		return view.getText().toString();
	}

	private void assertViewed(String url) {
		// getNextStartedActivity removes and returns the oldest unchecked intent, so successive
		// calls check the intents in the order they were started.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
