/*
 * Robolectric tests that drive the board screen the way a user would, through Helper's launch,
 * tap, drag, choose and type, and check the resulting views, preferences, files, dialogs and
 * toasts. They cover the launch and upgrade notices, adding and dragging magnets with undo and
 * redo, line drawing and clearing, saving and opening boards through ItemMenu, background
 * pictures, pin and help modes, the back key, and the state written on pause. Each test first
 * writes the preferences or files it depends on, then launches.
 */
package net.telrerex.tbproject;

import static net.telrerex.tbproject.Helper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/**
	 * Only an AlertDialog's message is read; any other dialog counts as empty text, so a contains
	 * check on it fails.
	 */
	private static String notice(Dialog d) {
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	@Test
	public void startShowsTheCourtTheBarsAndTheNoticeOnTheFirstLaunchOnly() {
		// The file is the package name plus "_preferences", the same file TextViewMagnet reads
		// "sports" from; tennis with court 2 is expected to give the back_tennis2 background.
		context().getSharedPreferences("net.telrerex.tbproject_preferences", Context.MODE_PRIVATE).edit()
				.putString("sports", "tennis").putString("court", "2").commit();
		ActivityMain main = launch(ActivityMain.class);

		LinearLayout ll = main.findViewById(R.id.llBackground);
		assertEquals(R.drawable.back_tennis2, shadowOf(ll.getBackground()).getCreatedFromResId());
		assertTrue(barsShown(main, R.id.flAd));
		assertTrue(barsShown(main, R.id.ivAddRed));
		String intro = context().getString(R.string.version_100_1);
		// On a first launch, the introduction is expected in the first dialog shown.
		assertTrue(notice(ShadowDialog.getShownDialogs().get(0)).contains(intro));

		// Dialogs after this count come from the second launch, and none of them may repeat the
		// introduction.
		int shown = ShadowDialog.getShownDialogs().size();
		launch(ActivityMain.class);
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			assertFalse(notice(d).contains(intro));
		}
	}

	@Test
	public void anUpgradeShowsItsUpdateNotice() {
		// A stored VersionCode of 15 stands for an earlier install; launching should show the
		// version_115_1 notice first and store 16.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("VersionCode", 15).commit();
		launch(ActivityMain.class);
		assertTrue(notice(ShadowDialog.getShownDialogs().get(0)).startsWith(context().getString(R.string.version_115_1)));
		assertEquals(16, PreferenceManager.getDefaultSharedPreferences(context()).getInt("VersionCode", 0));
	}

	@Test
	public void addsNumberedPlayersABallAndAConeInTheSizeSetting() {
		// The size setting "50" is expected to make the ball and the cone 50 pixels on each side.
		context().getSharedPreferences("net.telrerex.tbproject_preferences", Context.MODE_PRIVATE).edit()
				.putString("size", "50").commit();
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivAddRed);
		tap(main, R.id.ivAddRed);
		tap(main, R.id.ivAddBlue);
		tap(main, R.id.ivAddBall);
		tap(main, R.id.ivAddCone);

		FrameLayout fl = main.findViewById(R.id.flMagnet);
		// Tag plus text: players are numbered per colour, so the second red is Red2 while the
		// first blue is Blue1, and every new magnet starts at the board's center.
		String[] expected = { "Red1", "Red2", "Blue1", "Ball1", "Cone1" };
		for (int i = 0; i < expected.length; i++) {
			TextViewMagnet tvm = (TextViewMagnet) fl.getChildAt(i);
			assertEquals(expected[i], tvm.getTag() + "" + tvm.getText());
			assertEquals(new Point(fl.getWidth() / 2, fl.getHeight() / 2), tvm.getPoint());
		}
		assertEquals(50, fl.getChildAt(3).getWidth());
		assertEquals(50, fl.getChildAt(4).getHeight());
	}

	@Test
	public void dragUndoAndRedo() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivAddRed);
		FrameLayout fl = main.findViewById(R.id.flMagnet);
		TextViewMagnet tvm = (TextViewMagnet) fl.getChildAt(0);
		Point start = tvm.getPoint();
		// Down at the magnet's center, moves to +30,+40 and +50,+60, then up at the same +50,+60,
		// so the center ends 50 right and 60 down.
		drag(fl, start.x, start.y, start.x + 30, start.y + 40, start.x + 50, start.y + 60, start.x + 50, start.y + 60);
		assertEquals(new Point(start.x + 50, start.y + 60), tvm.getPoint());

		// The first undo reverts the move, the second hides the added magnet, and the third finds
		// nothing left; redo then replays them in the same order.
		tap(main, R.id.ivUndo);
		assertEquals(start, tvm.getPoint());
		tap(main, R.id.ivUndo);
		assertEquals(View.INVISIBLE, tvm.getVisibility());
		tap(main, R.id.ivUndo);
		assertEquals(context().getString(R.string.toast_undo_error), ShadowToast.getTextOfLatestToast());
		tap(main, R.id.ivRedo);
		assertEquals(View.VISIBLE, tvm.getVisibility());
		tap(main, R.id.ivRedo);
		assertEquals(new Point(start.x + 50, start.y + 60), tvm.getPoint());
		tap(main, R.id.ivRedo);
		assertEquals(context().getString(R.string.toast_redo_error), ShadowToast.getTextOfLatestToast());

		// 長押しでラベルを変え、削除し、Undoで戻る
		tvm.performLongClick();
		// Row 0 of the long-press menu renames through a text dialog and row 1 deletes; a deleted
		// magnet is only made invisible, so undo can show it again.
		choose(0);
		type("GK");
		assertEquals("GK", tvm.getText().toString());
		tvm.performLongClick();
		choose(1);
		assertEquals(View.INVISIBLE, tvm.getVisibility());
		tap(main, R.id.ivUndo);
		assertEquals(View.VISIBLE, tvm.getVisibility());

		// 線もUndo・Redoできる
		tap(main, R.id.ivCanvas);
		CanvasViewMain cv = main.findViewById(R.id.cvCanvas);
		// One stroke of down, move and up is expected to add two draw-list entries, which undo and
		// redo remove and restore as a single step.
		drag(main.findViewById(R.id.flView), 10, 10, 20, 20, 30, 30);
		assertEquals(2, cv.getDrawList().size());
		tap(main, R.id.ivUndo);
		assertEquals(0, cv.getDrawList().size());
		tap(main, R.id.ivRedo);
		assertEquals(2, cv.getDrawList().size());
	}

	/**
	 * Renders the view into an ARGB bitmap of its size and returns one pixel; 0 means nothing was
	 * drawn there.
	 */
	private static int pixel(View view, int x, int y) {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp.getPixel(x, y);
	}

	@Test
	public void lineModeDrawsInTheChosenColourWithArrowHeadsWhileTheSettingIsOn() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivCanvas);
		tap(main, R.id.ivColor);
		// Row 2 of the colour dialog is expected to be red.
		choose(2);
		CanvasViewMain cv = main.findViewById(R.id.cvCanvas);
		drag(main.findViewById(R.id.flView), 50, 100, 100, 100, 150, 100, 150, 100);
		assertEquals(Color.RED, cv.getDrawList().get(0).getColor());
		// The stroke's last entry has the point (-1,-1), which ends the stroke.
		assertEquals(new Point(-1, -1), cv.getDrawList().get(cv.getDrawList().size() - 1).getPoint());

		// 矢印の線は終点から20度ずれて戻る: (140, 104)を通る
		assertEquals(Color.RED, pixel(cv, 140, 104));
		// The arrow setting is read at draw time: with it off, the head pixel at (140,104) is
		// empty while the shaft at (140,100) stays red.
		context().getSharedPreferences("net.telrerex.tbproject_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("arrow", false).commit();
		assertEquals(0, pixel(cv, 140, 104));
		assertEquals(Color.RED, pixel(cv, 140, 100));

		// 線モードを切るとマグネット層がタッチを受け、線は増えない
		tap(main, R.id.ivCanvas);
		// With line mode off the touches reach the magnet layer, so the list keeps the 3 entries
		// from the first stroke.
		drag(main.findViewById(R.id.flView), 50, 200, 100, 200, 150, 200);
		assertEquals(3, cv.getDrawList().size());
	}

	@Test
	public void clearsMagnetsLinesOrBoth() {
		ActivityMain main = launch(ActivityMain.class);
		FrameLayout fl = main.findViewById(R.id.flMagnet);
		CanvasViewMain cv = main.findViewById(R.id.cvCanvas);
		// Each case is {clear menu row, magnets left, draw entries left}: row 0 clears the
		// magnets, row 1 the lines and row 2 both; the closing clear with row 2 empties the board
		// for the next case.
		int[][] cases = { { 0, 0, 2 }, { 1, 1, 0 }, { 2, 0, 0 } };
		for (int[] c : cases) {
			tap(main, R.id.ivAddRed);
			tap(main, R.id.ivCanvas);
			drag(main.findViewById(R.id.flView), 10, 10, 20, 20, 30, 30);
			tap(main, R.id.ivCanvas);
			tap(main, R.id.ivClear);
			choose(c[0]);
			assertEquals(c[1], fl.getChildCount());
			assertEquals(c[2], cv.getDrawList().size());
			tap(main, R.id.ivClear);
			choose(2);
		}
	}

	@Test
	public void savesUnderANameThenItemMenuOpensAndDeletesIt() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivAddRed);
		// A name containing "default", or one with a slash, is refused with the filename error and
		// writes no file.
		save(main, "my default");
		assertEquals(context().getString(R.string.toast_filename_error), ShadowToast.getTextOfLatestToast());
		assertFalse(main.getFileStreamPath("my default_info.txt").exists());
		save(main, "a/b");
		assertEquals(context().getString(R.string.toast_filename_error), ShadowToast.getTextOfLatestToast());
		save(main, "match");
		assertTrue(main.getFileStreamPath("match_magnet.txt").exists());

		// 同じ名前は上書きするか聞く
		tap(main, R.id.ivAddBlue);
		// Saving under an existing name asks before overwriting; the negative button keeps the
		// saved red-only board.
		save(main, "match");
		assertEquals(context().getString(R.string.dialog_overwrite_message), shadowOf(dialog()).getMessage());
		button(AlertDialog.BUTTON_NEGATIVE);

		// 一覧から開くと保存した時のボードに戻る
		tap(main, R.id.ivSave);
		// Row 0 of the save menu is expected to start ItemMenu for a result with the type "board".
		choose(0);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("board", request.getStringExtra("type"));
		ItemMenu menu = launch(ItemMenu.class, request);
		assertEquals(1, menu.getListAdapter().getCount());
		assertEquals("match", menu.getListAdapter().getItem(0));
		shadowOf(menu.getListView()).performItemClick(0);
		choose(0);
		assertEquals(context().getString(R.string.toast_read_info), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
		// Passing ItemMenu's result back makes the board reload its default files, which now hold
		// the saved red-only board.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		FrameLayout fl = main.findViewById(R.id.flMagnet);
		assertEquals(1, fl.getChildCount());
		assertEquals("Red", fl.getChildAt(0).getTag());

		// 削除
		menu = launch(ItemMenu.class, request);
		shadowOf(menu.getListView()).performItemClick(0);
		choose(1);
		// Deleting removes every file of the item, and the rebuilt empty list then shows the
		// no-data toast.
		assertFalse(main.getFileStreamPath("match_info.txt").exists());
		assertFalse(main.getFileStreamPath("match_magnet.txt").exists());
		assertTrue(ShadowToast.showedToast(context().getString(R.string.toast_file_delete)));
		assertEquals(0, menu.getListAdapter().getCount());
		assertEquals(context().getString(R.string.string_nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backgroundPictureIsScaledDownTurnedUprightShownAtHalfTheScreenAndSavedWithABoard() throws Exception {
		ActivityMain main = launch(ActivityMain.class);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The picture is 1600x800; halving it to 800x400 and turning it upright gives the 400x800
		// file checked below.
		Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(jpeg.toByteArray()));

		tap(main, R.id.ivBackground);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		// targetSdk 24以降の端末でも保存できる
		main.getApplicationInfo().targetSdkVersion = 24;
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));

		Bitmap saved = BitmapFactory.decodeStream(main.openFileInput("default_background.jpg"));
		assertEquals(400, saved.getWidth());
		assertEquals(800, saved.getHeight());
		LinearLayout logo = main.findViewById(R.id.llBackgroundLogo);
		// The picture in the logo area is expected to be half the display width.
		assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() / 2,
				logo.getChildAt(0).getLayoutParams().width);
		save(main, "with picture");
		assertTrue(main.getFileStreamPath("with picture_background.jpg").exists());

		// 画像でないものを選ぶとトーストで知らせる
		Uri notPicture = Uri.parse("content://media/external/file/8");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(notPicture,
				() -> new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// Bytes that do not decode as an image produce the file-select error toast.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(notPicture));
		assertEquals(context().getString(R.string.toast_file_select_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pinModeTogglesTheBarsWithATouchOrTheMenuKeyAndIsRemembered() {
		ActivityMain main = launch(ActivityMain.class);
		// In pin mode a touch on the board hides the bars, the next touch shows them, and the menu
		// key toggles them too.
		tap(main, R.id.ivPin);
		assertEquals(context().getString(R.string.toast_pin_info1), ShadowToast.getTextOfLatestToast());
		FrameLayout fl = main.findViewById(R.id.flMagnet);
		drag(fl, 100, 100, 100, 100);
		assertFalse(barsShown(main, R.id.ivAddRed));
		drag(fl, 100, 100, 100, 100);
		assertTrue(barsShown(main, R.id.ivAddRed));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertFalse(barsShown(main, R.id.ivAddRed));

		// Pin mode is remembered across launches, so the first touch after relaunching hides the
		// bars.
		ActivityMain again = launch(ActivityMain.class);
		FrameLayout board = again.findViewById(R.id.flMagnet);
		drag(board, 100, 100, 100, 100);
		assertFalse(barsShown(again, R.id.ivAddRed));
	}

	@Test
	public void helpHasTwoPagesAndAThirdTapClosesIt() {
		ActivityMain main = launch(ActivityMain.class);
		FrameLayout flView = main.findViewById(R.id.flView);
		int views = flView.getChildCount();
		tap(main, R.id.ivHelp);
		assertFalse(barsShown(main, R.id.ivAddRed));
		View help = flView.getChildAt(views);
		// One pixel near the top-left of the help overlay tells page 1 from page 2; the
		// page-turning touch need not be at that point.
		int page1 = pixel(help, help.getWidth() * 5 / 100 + 15, help.getHeight() * 16 / 100 + 15);
		// The first touch turns the page and keeps the overlay; the second removes it and brings
		// the bars back.
		drag(help, 10, 10, 10, 10);
		assertEquals(views + 1, flView.getChildCount());
		assertNotEquals(page1, pixel(help, help.getWidth() * 5 / 100 + 15, help.getHeight() * 16 / 100 + 15));
		drag(help, 10, 10, 10, 10);
		assertEquals(views, flView.getChildCount());
		assertTrue(barsShown(main, R.id.ivAddRed));
	}

	@Test
	public void backClosesTheBarsThenTheHelpThenShowsTheAdAndEnds() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivPin);
		FrameLayout flView = main.findViewById(R.id.flView);
		int views = flView.getChildCount();
		// In pin mode the first back hides the bars, the next back closes help, and only the third
		// finishes the activity.
		main.onBackPressed();
		idle();
		assertFalse(barsShown(main, R.id.ivAddRed));
		assertFalse(main.isFinishing());

		drag(main.findViewById(R.id.flMagnet), 100, 100, 100, 100);
		tap(main, R.id.ivHelp);
		main.onBackPressed();
		idle();
		assertEquals(views, flView.getChildCount());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aBoardIsWrittenOnPauseAndReadBackWithItsUndoEntries() {
		// Built through a controller so the test can pause it, which is expected to write the
		// board and its undo entries.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = controller.get();
		idle();
		tap(main, R.id.ivAddRed);
		FrameLayout fl = main.findViewById(R.id.flMagnet);
		TextViewMagnet tvm = (TextViewMagnet) fl.getChildAt(0);
		Point start = tvm.getPoint();
		drag(fl, start.x, start.y, start.x + 40, start.y, start.x + 40, start.y);
		tap(main, R.id.ivCanvas);
		drag(main.findViewById(R.id.flView), 10, 10, 20, 20, 30, 30);
		controller.pause();

		ActivityMain again = launch(ActivityMain.class);
		FrameLayout board = again.findViewById(R.id.flMagnet);
		// The magnet is found again by its view id, which the saved board keeps.
		TextViewMagnet back = board.findViewById(tvm.getId());
		assertEquals(new Point(start.x + 40, start.y), back.getPoint());
		assertEquals(2, ((CanvasViewMain) again.findViewById(R.id.cvCanvas)).getDrawList().size());
		// After reloading, undo walks back the line, then the move, then the add, as in the first
		// session.
		tap(again, R.id.ivUndo);
		assertEquals(0, ((CanvasViewMain) again.findViewById(R.id.cvCanvas)).getDrawList().size());
		tap(again, R.id.ivUndo);
		assertEquals(start, back.getPoint());
		tap(again, R.id.ivUndo);
		assertEquals(View.INVISIBLE, back.getVisibility());
	}
}
