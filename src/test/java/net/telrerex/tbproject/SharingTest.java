/*
 * Tests sharing. ActivityMain's share button saves a screenshot and offers three services.
 * ActivityFacebook, ActivityTwitter and ActivityLine from SDLibrary are then launched directly,
 * with picture paths under the "image_path" extra. Facebook posts collect in Request.POSTED,
 * Twitter posts in TwitterServer's statuses, and the LINE hand-offs are read as started
 * activities. POSTED and statuses can already hold posts from earlier tests, so each test notes
 * their size first and indexes from there. Twitter sign-in is carried out by signIn: it fetches
 * the authorize page from TwitterServer, reads the redirect, and feeds it to onNewIntent.
 */
package net.telrerex.tbproject;

import static net.telrerex.tbproject.Helper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.telrerex.SDLibrary.ActivityFacebook;
import net.telrerex.SDLibrary.ActivityLine;
import net.telrerex.SDLibrary.ActivityTwitter;
import net.telrerex.SDLibrary.TwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private static void installLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		// Registering this package name makes LINE look installed; lineIsNotInstalled skips this
		// step and gets the error toast.
		shadowOf(context().getPackageManager()).installPackage(line);
	}

	private static Intent with(Class<?> cls, String... paths) {
		Intent it = new Intent(context(), cls);
		if (paths.length > 0) {
			// With no paths, the intent carries no image_path extra at all, and the activity then
			// posts text only.
			it.putExtra("image_path", paths);
		}
		return it;
	}

	private static String picture(String name) throws Exception {
		File file = new File(context().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64x48 JPEG; the Facebook photo test checks its width of 64.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static void post(Activity activity, String text) {
		((EditText) activity.findViewById(net.telrerex.SDLibrary.R.id.etMessage)).setText(text);
		activity.findViewById(net.telrerex.SDLibrary.R.id.btnPost).performClick();
		// The idle lets the work queued by the click run before the checks.
		idle();
	}

	@Test
	public void shareSavesAScreenshotAndOpensEachServiceWithIt() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivShare);
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast's text after its first newline is the screenshot path: "Saved\n/a.jpg" gives
		// "/a.jpg".
		String path = toast.substring(toast.indexOf('\n') + 1);
		assertTrue(path, new File(path).length() > 0);
		// The first insert into the content resolver records that same path under the MediaStore
		// DATA column.
		assertEquals(path, shadowOf(main.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals(3, ((ListView) shadowOf(dialog()).getView()).getAdapter().getCount());

		Class<?>[] screens = { ActivityFacebook.class, ActivityTwitter.class, ActivityLine.class };
		// LINE is installed before the loop, so row 2 opens ActivityLine instead of the error
		// toast.
		installLine();
		for (int row = 0; row < 3; row++) {
			// Each row is chosen on the same share dialog, which stays the latest dialog.
			choose(row);
			Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(screens[row].getName(), it.getComponent().getClassName());
			assertArrayEquals(new String[] { path }, it.getStringArrayExtra("image_path"));
		}
	}

	@Test
	public void lineIsNotInstalled() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivShare);
		choose(2);
		assertEquals(main.getString(R.string.dialog_publisher_item3_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void lineGetsEachPictureThenTheTextOneByOne() throws Exception {
		installLine();
		String a = picture("a.jpg");
		String b = picture("b.jpg");
		ActivityLine line = launch(ActivityLine.class, with(ActivityLine.class, a, b));
		post(line, "hello");
		String[] expected = { "line://msg/image/" + a, "line://msg/image/" + b, "line://msg/text/hello" };
		for (String uri : expected) {
			Intent it = shadowOf(line).getNextStartedActivityForResult().intent;
			assertEquals(Uri.parse(uri), it.getData());
			assertFalse(line.isFinishing());
			// The activity stays open until a result arrives for each hand-off, and each result
			// leads to the next one.
			shadowOf(line).receiveResult(it, Activity.RESULT_OK, null);
			idle();
		}
		assertTrue(line.isFinishing());
	}

	@Test
	public void facebookPostsTheTextOrTheScreenshotsAndRefusesAnEmptyMessage() throws Exception {
		ActivityFacebook facebook = launch(ActivityFacebook.class, with(ActivityFacebook.class));
		// POSTED is static, so this test's first post sits at index posted.
		int posted = Request.POSTED.size();
		// An empty message with no picture is refused with publish_error1.
		post(facebook, "");
		assertEquals(facebook.getString(R.string.publish_error1), ShadowToast.getTextOfLatestToast());
		post(facebook, "kick-off at 10");
		waitFor(facebook::isFinishing);
		assertEquals("kick-off at 10", Request.POSTED.get(posted).getString("message"));
		assertEquals(facebook.getString(R.string.publish_finish), ShadowToast.getTextOfLatestToast());

		ActivityFacebook photo = launch(ActivityFacebook.class, with(ActivityFacebook.class, picture("s.jpg")));
		// With a picture, an empty message is posted anyway, as the next entry in POSTED after the
		// text post.
		post(photo, "");
		waitFor(photo::isFinishing);
		Bundle picture = Request.POSTED.get(posted + 1);
		assertEquals(64, picture.getInt("picture_width"));
		assertEquals("", picture.getString("message"));
	}

	/** Plays the browser: opens the authorization page and comes back through its redirect. */
	private static void signIn(ActivityTwitter twitter) throws Exception {
		// The sign-in starts the browser later, so the test waits until that request appears.
		waitFor(() -> shadowOf(twitter).peekNextStartedActivityForResult() != null);
		Intent browser = shadowOf(twitter).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(TwitterServer.start().getAddress() + "oauth/authorize?oauth_token="));
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are switched off so the 302 and its Location header can be read instead of
		// followed.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The redirect's Location comes back to the activity through onNewIntent.
		twitter.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
	}

	@Test
	public void twitterSignsInShowsTheUserAndPostsTheText() throws Exception {
		TwitterServer server = TwitterServer.start();
		ActivityTwitter twitter = launch(ActivityTwitter.class, with(ActivityTwitter.class));
		signIn(twitter);
		TextView user = twitter.findViewById(net.telrerex.SDLibrary.R.id.tvUser);
		waitFor(() -> user.getText().length() > 0);
		assertTrue(TwitterUtils.hasAccessToken(twitter));

		post(twitter, "");
		assertEquals(twitter.getString(R.string.publish_error1), ShadowToast.getTextOfLatestToast());
		// The array of 141 '\0' characters becomes 141 x's, one more than the 140 that are
		// allowed, so publish_error2 is shown.
		post(twitter, new String(new char[141]).replace('\0', 'x'));
		assertEquals(twitter.getString(R.string.publish_error2), ShadowToast.getTextOfLatestToast());
		int posted = server.statuses.size();
		post(twitter, "4-4-2 today");
		waitFor(twitter::isFinishing);
		assertEquals(twitter.getString(R.string.publish_finish), ShadowToast.getTextOfLatestToast());
		TwitterServer.Status status = server.statuses.get(posted);
		assertEquals("4-4-2 today", status.text);
		// The label drops the first four characters of the posting user's name: for "abcdname" it
		// reads "User name".
		assertEquals("User " + status.user.substring(4), user.getText().toString());
	}

	@Test
	public void twitterPostsTheScreenshotWithMediaAndChangesTheUser() throws Exception {
		TwitterServer server = TwitterServer.start();
		String shot = picture("shot.jpg");
		ActivityTwitter twitter = launch(ActivityTwitter.class, with(ActivityTwitter.class, shot));
		signIn(twitter);
		TextView user = twitter.findViewById(net.telrerex.SDLibrary.R.id.tvUser);
		waitFor(() -> user.getText().length() > 0);
		String first = user.getText().toString();

		// btnUser drops the stored token, so the second signIn must sign in again from scratch.
		twitter.findViewById(net.telrerex.SDLibrary.R.id.btnUser).performClick();
		assertFalse(TwitterUtils.hasAccessToken(twitter));
		signIn(twitter);
		// The label has to change, which shows the second sign-in brought back a different user.
		waitFor(() -> !user.getText().toString().equals(first));

		int posted = server.statuses.size();
		post(twitter, "set piece");
		waitFor(twitter::isFinishing);
		TwitterServer.Status status = server.statuses.get(posted);
		assertEquals("set piece", status.text);
		// The media sent with the status is as long as the screenshot file.
		assertEquals(new File(shot).length(), status.media.get(0).length);
	}
}
