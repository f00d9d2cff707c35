/*
 * Drives the movie board under Robolectric the way a user would, through the Helper calls (launch,
 * tap, drag, choose, type, bar, dialog, idle), and then reads back step labels, magnet points,
 * canvas move lines, toasts and saved files. openMovie reaches ActivityMovie through
 * ActivityMain's movie button. magnet and move find and drag the pieces inside flMagnet, and
 * openDrill goes from Save into ItemMenu and hands the list's answer back to the board. Together
 * the tests cover stepping, timed playback, saving, reopening and autosave, editing that is
 * allowed at step zero only, and the still steps recorded for magnets that did not move.
 */
package net.telrerex.tbproject;

import static net.telrerex.tbproject.Helper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {

	private ActivityMovie openMovie() {
		ActivityMain main = launch(ActivityMain.class);
		tap(main, R.id.ivMovie);
		// ActivityMovie is started from the very intent ActivityMain sent for a result, so any
		// extras it carries reach the board as they do in the app.
		return launch(ActivityMovie.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private static TextViewMagnetMovie magnet(ActivityMovie movie, int i) {
		// Magnets are flMagnet's children in the order they were added, and the indexes shift when
		// one is removed: after red (index 0) is deleted, blue moves from index 1 to index 0.
		return (TextViewMagnetMovie) ((FrameLayout) movie.findViewById(R.id.flMagnet)).getChildAt(i);
	}

	/** Drags the magnet by (dx, dy) through the board, as a finger does. */
	private static void move(ActivityMovie movie, TextViewMagnetMovie tvmm, int dx, int dy) {
		Point p = tvmm.getPoint();
		// The press lands on the magnet's current point, so the touch hits it. The finger ends at
		// that point plus the offset: a magnet at (100, 200) moved by (40, 0) is dragged to (140,
		// 200).
		drag(movie.findViewById(R.id.flMagnet), p.x, p.y, p.x + dx, p.y + dy, p.x + dx, p.y + dy);
	}

	/** Opens the saved movie "drill" through Save, Open and the list. */
	private static void openDrill(ActivityMovie movie) {
		tap(movie, R.id.ivSave);
		// The first row of the Save dialog leads to ItemMenu, which is asked for the "movie" list.
		choose(0);
		Intent request = shadowOf(movie).getNextStartedActivityForResult().intent;
		assertEquals("movie", request.getStringExtra("type"));
		ItemMenu menu = launch(ItemMenu.class, request);
		// The list must already hold "drill", so this helper only works after a save under that
		// name.
		assertEquals("drill", menu.getListAdapter().getItem(0));
		shadowOf(menu.getListView()).performItemClick(0);
		choose(0);
		// Robolectric does not pass results between activities by itself, so the menu's result
		// intent is handed to the board by hand, under the same request.
		shadowOf(movie).receiveResult(request, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
	}

	private static String step(ActivityMovie movie) {
		return ((TextView) bar(movie, R.id.tvStep)).getText().toString();
	}

	@Test
	public void addsAtStepZeroOnlyAndStepsThroughWithTheLabelAndTheMoveLines() {
		ActivityMovie movie = openMovie();
		// The ad row llAd holds eight children when the screen first opens.
		assertEquals(8, ((LinearLayout) bar(movie, R.id.llAd)).getChildCount());
		// With no magnet on the board, Next only shows the first-step error toast.
		tap(movie, R.id.ivMovieNext);
		assertEquals(movie.getString(R.string.toast_movie_step_first_error), ShadowToast.getTextOfLatestToast());
		tap(movie, R.id.ivAddRed);
		TextViewMagnetMovie red = magnet(movie, 0);
		Point p0 = red.getPoint();
		move(movie, red, 40, 0);
		// With p0 as red's spot when it was added, step 0 keeps red at p0+(40,0), the place it
		// held when Next was first pressed.
		tap(movie, R.id.ivMovieNext);
		assertEquals("Step 1", step(movie));
		// 動かさないと次へ進めない
		tap(movie, R.id.ivMovieNext);
		assertEquals(movie.getString(R.string.toast_movie_step_other_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Step 1", step(movie));
		// Once past step 0, adding a magnet is refused and the board keeps its single magnet.
		tap(movie, R.id.ivAddBlue);
		assertEquals(movie.getString(R.string.toast_movie_marker_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((FrameLayout) movie.findViewById(R.id.flMagnet)).getChildCount());
		move(movie, red, 0, 50);
		tap(movie, R.id.ivMovieNext);
		assertEquals("Step 2", step(movie));
		Point p2 = red.getPoint();

		tap(movie, R.id.ivMoviePrev);
		assertEquals("Step 1", step(movie));
		// Step 1 shows red at p0+(40,50), where the second move left it, and the first move line
		// on the canvas starts at the step-0 place, p0+(40,0).
		assertEquals(new Point(p0.x + 40, p0.y + 50), red.getPoint());
		ItemBeanMovie line = ((CanvasViewMovie) movie.findViewById(R.id.cvCanvas)).getList().get(0);
		assertEquals(new Point(p0.x + 40, p0.y), line.getStartPoint());
		tap(movie, R.id.ivMovieStart);
		assertEquals("Step 0", step(movie));
		assertEquals(new Point(p0.x + 40, p0.y), red.getPoint());
		tap(movie, R.id.ivMovieEnd);
		assertEquals("Step 2", step(movie));
		assertEquals(p2, red.getPoint());
	}

	@Test
	public void playRunsTheStepsAtTheChosenSpeedWithThePlayingAndFinishedLabels() {
		ActivityMovie movie = openMovie();
		tap(movie, R.id.ivAddRed);
		TextViewMagnetMovie red = magnet(movie, 0);
		// Three moves of (20,20), each followed by Next, record steps 1 to 3.
		for (int i = 0; i < 3; i++) {
			move(movie, red, 20, 20);
			tap(movie, R.id.ivMovieNext);
		}
		tap(movie, R.id.ivSpeed);
		choose(0);
		bar(movie, R.id.ivMoviePlay).performClick();
		// Starting play rewinds the step label to Step 0 at once.
		assertEquals("Step 0", step(movie));

		// 画面の描画の代わりにアニメーションの時計を進める: 0.5秒待ってから1ステップ1秒(速い)
		Animation play = red.getAnimation();
		// An Animation must be initialized before getTransformation is called; 320x470 is passed
		// as the parent size.
		play.initialize(red.getWidth(), red.getHeight(), 320, 470);
		// With the start time at 0, each t in the loop is the elapsed time in milliseconds.
		play.setStartTime(0);
		TextView tv = movie.findViewById(R.id.tvPlay);
		Map<Long, String> labels = new HashMap<Long, String>();
		// The label is sampled every 50 ms, so each check below pins a label change to a 50 ms
		// window.
		for (long t = 0; t <= 3200; t += 50) {
			play.getTransformation(t, new Transformation());
			labels.put(t, tv.getText().toString());
		}
		assertEquals(movie.getString(R.string.string_playing) + 2, labels.get(2400L));
		assertEquals(movie.getString(R.string.string_play_finish), labels.get(2600L));
		assertEquals("", labels.get(3050L));
	}

	@Test
	public void clearsSavesOpensAndAutosavesAMovie() {
		// The activity is built through a controller rather than launch, so the test can pause it
		// later.
		ActivityController<ActivityMovie> controller = Robolectric.buildActivity(ActivityMovie.class).setup();
		ActivityMovie movie = controller.get();
		idle();
		tap(movie, R.id.ivAddRed);
		// The ball is added second, so it sits at index 1, and the check after the autosave relies
		// on that order surviving.
		tap(movie, R.id.ivAddBall);
		move(movie, magnet(movie, 0), 30, 0);
		tap(movie, R.id.ivMovieNext);
		move(movie, magnet(movie, 0), 0, 30);
		tap(movie, R.id.ivMovieNext);
		Point end = magnet(movie, 0).getPoint();
		// A name that holds a slash is refused with the filename error; the valid name "drill" is
		// then saved as drill_moviemagnet.txt in the app's files directory.
		save(movie, "a/b");
		assertEquals(movie.getString(R.string.toast_filename_error), ShadowToast.getTextOfLatestToast());
		save(movie, "drill");
		assertTrue(movie.getFileStreamPath("drill_moviemagnet.txt").exists());

		tap(movie, R.id.ivClear);
		assertEquals(0, ((FrameLayout) movie.findViewById(R.id.flMagnet)).getChildCount());
		assertEquals("Step 0", step(movie));

		openDrill(movie);
		assertEquals(2, ((FrameLayout) movie.findViewById(R.id.flMagnet)).getChildCount());
		// Two Next taps leave three recorded entries on the first magnet, one each for steps 0, 1
		// and 2.
		assertEquals(3, magnet(movie, 0).getMovieListCount());
		tap(movie, R.id.ivMovieEnd);
		assertEquals(end, magnet(movie, 0).getPoint());

		// 後のステップで開いても、ステップ0から線なしで始まり、最後のステップも変わらない
		openDrill(movie);
		assertEquals("Step 0", step(movie));
		assertEquals(0, ((CanvasViewMovie) movie.findViewById(R.id.cvCanvas)).getList().size());
		tap(movie, R.id.ivMovieEnd);
		assertEquals(end, magnet(movie, 0).getPoint());

		// 一時停止で自動保存され、次に開くと戻る
		controller.pause();
		// A fresh ActivityMovie can only show the two magnets if it reads what the pause wrote.
		ActivityMovie again = launch(ActivityMovie.class);
		assertEquals(2, ((FrameLayout) again.findViewById(R.id.flMagnet)).getChildCount());
		assertEquals("Ball", magnet(again, 1).getTag());
	}

	@Test
	public void aMagnetIsEditedOrDeletedAtStepZeroOnly() {
		ActivityMovie movie = openMovie();
		tap(movie, R.id.ivAddRed);
		tap(movie, R.id.ivAddBlue);
		TextViewMagnetMovie red = magnet(movie, 0);
		// At step 0 a long click opens a menu: row 0 edits the magnet's text through type, and row
		// 1 deletes the magnet.
		red.performLongClick();
		choose(0);
		type("FW");
		assertEquals("FW", red.getText().toString());
		red.performLongClick();
		choose(1);
		assertEquals(1, ((FrameLayout) movie.findViewById(R.id.flMagnet)).getChildCount());

		TextViewMagnetMovie blue = magnet(movie, 0);
		move(movie, blue, 30, 0);
		tap(movie, R.id.ivMovieNext);
		// dialog() gives the latest dialog, so if the long click at step 1 opened nothing new, the
		// same dialog is returned.
		AlertDialog before = dialog();
		blue.performLongClick();
		idle();
		assertSame(before, dialog());
	}

	@Test
	public void aMagnetThatDidNotMoveGetsStillSteps() {
		ActivityMovie movie = openMovie();
		tap(movie, R.id.ivAddRed);
		tap(movie, R.id.ivAddBlue);
		TextViewMagnetMovie red = magnet(movie, 0);
		TextViewMagnetMovie blue = magnet(movie, 1);
		// Only blue moves at step 0, and red stays where it was added.
		move(movie, blue, -60, 0);
		Point bluePlace = blue.getPoint();
		tap(movie, R.id.ivMovieNext);
		move(movie, red, 50, 0);
		tap(movie, R.id.ivMovieNext);
		move(movie, blue, 0, 40);
		tap(movie, R.id.ivMovieNext);

		// Blue did not move during step 1, so its step-1 entry starts and ends at the place it
		// held.
		ItemBeanMovie blueStep1 = blue.getMovieList(1);
		assertEquals(bluePlace, blueStep1.getStartPoint());
		assertEquals(bluePlace, blueStep1.getEndPoint());
		ItemBeanMovie redStep2 = red.getMovieList(2);
		// Red did not move during step 2, so its step-2 entry has the same start and end.
		assertEquals(redStep2.getStartPoint(), redStep2.getEndPoint());
		assertEquals(new Point(bluePlace.x, bluePlace.y + 40), blue.getMovieList(2).getEndPoint());
		tap(movie, R.id.ivMovieStart);
		// Back at the start, blue stands where it was when Next was first pressed, not where it
		// was added.
		assertEquals(bluePlace, blue.getPoint());
	}
}
