/*
 * Tests the settings screen. ActivityPreference is opened from ActivityMain's settings button;
 * rows are tapped through the list adapter, and the screen's result is fed back to the board.
 * openSettings fills the main and request fields that backToBoard uses later, so every test calls
 * it first. A sport change must come back with resetFlag, which empties the board, deletes the
 * saved movie info and sets the sport's background. A size change alone keeps the board. The tests
 * also cover deleting the background picture and the intents that the translation and store rows
 * start.
 */
package net.telrerex.tbproject;

import static net.telrerex.tbproject.Helper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shoozhoo.libandrotranslation.TranslationListActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityMain main;
	private Intent request;

	/** The board with a magnet, paused (and so saved) while the settings are open. */
	private ActivityPreference openSettings() {
		// The controller is kept so the board can be paused after the settings screen has been
		// requested.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		main = controller.get();
		idle();
		tap(main, R.id.ivAddRed);
		tap(main, R.id.ivSettings);
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		controller.pause();
		return launch(ActivityPreference.class, request);
	}

	/** Taps the settings row of that key, as a user does. */
	private static void click(ActivityPreference settings, String key) {
		ListView lv = settings.getListView();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows that are not Preferences are passed over, and only the first row with the key
			// is clicked.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				shadowOf(lv).performItemClick(i);
				idle();
				return;
			}
		}
		// A missing key fails the test instead of passing silently.
		throw new AssertionError("no setting " + key);
	}

	private void backToBoard(ActivityPreference settings) {
		// The settings screen's own result code and intent go back to main under the request it
		// started.
		shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		idle();
	}

	@Test
	public void aSportChangeComesBackWithResetFlagAndResetsTheBoard() throws Exception {
		ActivityPreference settings = openSettings();
		// An empty movie-info file is created here so the reset can be seen to delete it.
		main.openFileOutput("default_movieinfo.txt", 0).close();
		assertEquals("Ver.1.15", settings.findPreference("version").getSummary());
		click(settings, "sports");
		assertEquals(main.getString(R.string.toast_delete_info), ShadowToast.getTextOfLatestToast());
		// Row 2 of the sport list is the one whose reset leaves back_basketball1 as the board's
		// background.
		choose(2);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("resetFlag", false));
		// 続けてサイズを変えても、背景画像をクリアしても、リセットのフラグは残る
		click(settings, "size");
		choose(2);
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("resetFlag", false));
		main.openFileOutput("default_background.jpg", 0).close();
		click(settings, "clear");
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("resetFlag", false));

		backToBoard(settings);
		// The red magnet added in openSettings is gone after the reset.
		assertEquals(0, ((FrameLayout) main.findViewById(R.id.flMagnet)).getChildCount());
		assertFalse(main.getFileStreamPath("default_movieinfo.txt").exists());
		assertEquals(R.drawable.back_basketball1,
				shadowOf(main.findViewById(R.id.llBackground).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSizeChangeKeepsTheBoard() {
		ActivityPreference settings = openSettings();
		click(settings, "size");
		choose(2);
		// With no resetFlag extra, the board keeps the one magnet added in openSettings.
		assertFalse(shadowOf(settings).getResultIntent().hasExtra("resetFlag"));
		backToBoard(settings);
		assertEquals(1, ((FrameLayout) main.findViewById(R.id.flMagnet)).getChildCount());
	}

	@Test
	public void clearingTheBackgroundPictureDeletesIt() throws Exception {
		ActivityPreference settings = openSettings();
		// The empty picture file gives the clear row something to delete.
		main.openFileOutput("default_background.jpg", 0).close();
		click(settings, "clear");
		assertEquals(main.getString(R.string.toast_clear), ShadowToast.getTextOfLatestToast());
		assertFalse(main.getFileStreamPath("default_background.jpg").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void translationOpensTheToolWithTheAppNameTheAddressAndTheIgnorePatterns() {
		ActivityPreference settings = openSettings();
		click(settings, "translation");
		Intent it = shadowOf(settings).getNextStartedActivity();
		assertEquals(TranslationListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(main.getString(R.string.app_name), it.getStringExtra("INTENT_EXTRA_MAIL_APPNAME"));
		assertEquals("contact@translation.example", it.getStringExtra("INTENT_EXTRA_MAIL_TO"));
		ArrayList<String> ignores = it.getStringArrayListExtra("INTENT_EXTRA_IGNORE_PATTERNS");
		// containsAll lets the list carry more patterns than these three.
		assertTrue(ignores.containsAll(Arrays.asList("app_name", "version_.+", "consumer_secret")));
	}

	@Test
	public void reviewShowsTheShareDialogWhoseFourthRowOpensTheStorePage() {
		ActivityPreference settings = openSettings();
		click(settings, "review");
		// The dialog's list holds four rows, and choose(3) picks the last one.
		assertEquals(4, ((ListView) shadowOf(dialog()).getView()).getAdapter().getCount());
		choose(3);
		Intent it = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.parse(main.getString(R.string.google_play_url)), it.getData());
	}
}
