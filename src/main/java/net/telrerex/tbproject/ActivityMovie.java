/*
 * Provides a board where the user places numbered markers, records how they move step by step,
 * moves through the steps and plays all steps back as an animation. Each marker is a
 * TextViewMagnetMovie child of the flMagnet frame and keeps its own list of ItemBeanMovie entries,
 * one per step, each holding a start point and an end point. The shared stepNumber indexes all of
 * these lists at once. setStepPrev and setStepNext first write every marker's current position
 * into the current step's entry, then switch steps and repaint the move lines on CanvasViewMovie.
 * The board is saved to a pair of internal files (a marker file and an info file) through
 * readProccess and writeProccess, with the "default" name used as an autosave slot on every pause.
 */
package net.telrerex.tbproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

/**
 * The fields hold the next label number for each marker kind (starting at 1), the current step,
 * the playback speed index (0 to 2, where 1 is the middle choice), the two control bars and the
 * popup windows that show them, the pin flag, the marker last long-pressed and the state of the
 * help overlay.
 */
public class ActivityMovie extends Activity {
	/** 磁石の数(赤) */
	private int magnetRedNumber = 1;
	
	/** 磁石の数(青) */
	private int magnetBlueNumber = 1;
	
	/** 磁石の数(ボール) */
	private int magnetBallNumber = 1;
	
	/** 磁石の数(コーン) */
	private int magnetConeNumber = 1;
	
	/** 現在のステップ */
	private int stepNumber = 0;
	
	/** 再生の速度 */
	private int speedIndex = 1;
	
	/** アイコンの読み込み */
	private IconLoader<Integer> iconLoader;
	
	/** 情報バーView */
	private LinearLayout llBarInfomation1, llBarInfomation2;
	
	/** PopupWindow */
	private PopupWindow pwInfomation1, pwInfomation2;
	
	/** PopupWindowのオンオフ */
	private boolean boolPopup;
	
	/** 長押しされた磁石View */
	TextViewMagnetMovie targetView;
	
	/** ヘルプページ数 */
	private static final int HELP_PAGES = 2;
	
	/** ヘルプView */
	private ViewHelp vhHelp;
	
	/** 最上位のフレームレイアウト */
	private FrameLayout flView;
	
	/** 現在のヘルプページ */
	private int intHelpCurrent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both bars are inflated with no parent because they are shown in PopupWindows, not in the
		// activity layout; with a null root the attach flag has no effect.
		llBarInfomation1 = (LinearLayout) mLayoutInflater.inflate(R.layout.bar_infomation_movie1, null, true);
		TextView tvStep = (TextView) llBarInfomation1.findViewById(R.id.tvStep);
		tvStep.setText("Step " + stepNumber);
		ImageView ivMovieStart = (ImageView) llBarInfomation1.findViewById(R.id.ivMovieStart);
		ivMovieStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Start jumps straight to step 0; setStepPrev stores the current positions first
				// and does nothing when already at step 0.
				setStepPrev(0);
			}
		});
		ImageView ivMoviePrev = (ImageView) llBarInfomation1.findViewById(R.id.ivMoviePrev);
		ivMoviePrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Because setStepPrev returns at once at step 0, pressing previous there never
				// makes the index negative.
				setStepPrev(stepNumber - 1);
			}
		});
		ImageView ivMoviePlay = (ImageView) llBarInfomation1.findViewById(R.id.ivMoviePlay);
		ivMoviePlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 情報バーを隠す
				if(boolPopup) {
					// In pinned mode (boolPopup true) the bars are hidden so they do not cover the
					// board during playback.
					closePopupWindow();
				}
				
				// STEPを0に戻す
				setStepPrev(0);
				
				// 動画の作成
				FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
				// Playback first rewinds to step 0, so the animations start from the step-0
				// positions the markers now show. The animations never change the markers' real
				// positions, and the step stays 0 afterwards. Play is refused when there are no
				// markers, or when the first marker has no recorded steps.
				if(fl.getChildCount() == 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_step_first_error), Toast.LENGTH_LONG).show();
				} else if(((TextViewMagnetMovie) fl.getChildAt(0)).getMovieListCount() == 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_play_error), Toast.LENGTH_LONG).show();
				} else {
					// 最後のステップの検索
					int intEndStep = 0;
					// intEndStep becomes the largest step count of any marker. For example, a
					// marker with 4 entries whose last entry moves gives 4, while one whose last
					// entry stays still gives 3.
					for(int i = 0; i < fl.getChildCount(); i++) {
						TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
						ItemBeanMovie item = tvmm.getMovieList(tvmm.getMovieListCount() - 1);
						int intTempStep = tvmm.getMovieListCount() - 1;
						// An entry whose end equals its start records no move, so a trailing still
						// step is left out of playback.
						if(item.getEndPoint().x != item.getStartPoint().x || item.getEndPoint().y != item.getStartPoint().y) intTempStep = tvmm.getMovieListCount();
						if(intEndStep < intTempStep) intEndStep = intTempStep;
					}
					
					// アニメーションの作成
					for(int i = 0; i < fl.getChildCount(); i++) {
						// AnimationSetの設定
						AnimationSet animSet = new AnimationSet(false);
						// Every marker's set waits 500 ms before its first move.
						animSet.setStartOffset(500);
						
						TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
						
						// j is declared outside the loop so that its final value can time the
						// closing animation. Index 0 is skipped because it is the starting
						// position, so moves run from step 1 to intEndStep - 1.
						int j = 1;
						for(; j < intEndStep; j++) {
							ItemBeanMovie item = tvmm.getMovieList(j);
							
							// Animationの作成
							TranslateAnimation animMagnet = new TranslateAnimation(0, item.getEndPoint().x - item.getStartPoint().x, 0, item.getEndPoint().y - item.getStartPoint().y);
							animMagnet.setInterpolator(new LinearInterpolator());
							// Each move translates by its entry's end minus start, and fill-after
							// keeps that offset. The set composes its children, so the offsets add
							// up: the marker is drawn at its step-0 place plus every move made so
							// far.
							animMagnet.setFillAfter(true);
							// The duration per step comes from the speed choice: index 0 gives
							// 1000 ms, 1 gives 2000 ms and 2 gives 3000 ms.
							animMagnet.setDuration((speedIndex + 1) * 1000);
							// The moves run back to back. At normal speed, step 3 starts 2000 × 2
							// = 4000 ms after the set's 500 ms delay.
							animMagnet.setStartOffset((speedIndex + 1) * 1000 * (j - 1));
							// Only the first marker's moves drive the tvPlay label, so the label
							// is updated once per step instead of once per marker.
							if(i == 0) {
								final int stepIndex = j;
								final int lastIndex = intEndStep - 1;
								animMagnet.setAnimationListener(new Animation.AnimationListener() {
									public void onAnimationStart(Animation animation) {
										TextView tv = (TextView) findViewById(R.id.tvPlay);
										tv.setText(getString(R.string.string_playing) + stepIndex);
									}
									public void onAnimationRepeat(Animation animation) {
									}
									public void onAnimationEnd(Animation animation) {
										TextView tv = (TextView) findViewById(R.id.tvPlay);
										// lastIndex is the index of the final move. With
										// intEndStep 4, the finish text appears after step 3 ends;
										// after an earlier step ends, the label shows the number
										// of the next step.
										if(stepIndex == lastIndex) {
											tv.setText(getString(R.string.string_play_finish));
										} else {
											tv.setText(getString(R.string.string_playing) + (stepIndex + 1));
										}
									}
								});
							}
							
							// AnimationSetに追加
							animSet.addAnimation(animMagnet);
						}
						
						// 終了Animationの作成
						TranslateAnimation animMagnet = new TranslateAnimation(0, 0, 0, 0);
						animMagnet.setInterpolator(new LinearInterpolator());
						animMagnet.setFillAfter(true);
						// After the loop j equals intEndStep, so this zero-distance 500 ms
						// animation starts exactly when the last move ends, then clears the label.
						// Each marker's set gets one.
						animMagnet.setDuration(500);
						animMagnet.setStartOffset((speedIndex + 1) * 1000 * (j - 1));
						animMagnet.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}
							public void onAnimationRepeat(Animation animation) {
							}
							public void onAnimationEnd(Animation animation) {
								TextView tv = (TextView) findViewById(R.id.tvPlay);
								tv.setText("");
							}
						});
						
						// AnimationSetに追加
						animSet.addAnimation(animMagnet);
						
						// AnimationSetの実行
						tvmm.startAnimation(animSet);
					}
				}
			}
		});
		ImageView ivMovieNext = (ImageView) llBarInfomation1.findViewById(R.id.ivMovieNext);
		ivMovieNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Next advances one step; setStepNext refuses unless some marker moved during the
				// current step.
				setStepNext(stepNumber + 1);
			}
		});
		ImageView ivMovieEnd = (ImageView) llBarInfomation1.findViewById(R.id.ivMovieEnd);
		ivMovieEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 asks setStepNext to jump to the last recorded step, and it skips the "nothing
				// moved" check.
				setStepNext(-1);
			}
		});
		// Eight icon cells in llAd are filled by this loader. Loading is started in onResume and
		// stopped in onPause and onDestroy.
		iconLoader = new IconLoader<Integer>("YOUR_ICON_MEDIA_ID", this);
		iconLoader.setRefreshInterval(30);
		LinearLayout llAd = (LinearLayout) llBarInfomation1.findViewById(R.id.llAd);
		final Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.button_add_ball);
		// Cell size is derived from the add-ball button: a 72 px wide image gives 72 × 2 × 125 /
		// 144 = 125 px.
		final int iconSize = image.getWidth() * 2 * 125 / 144;
		for(int i = 0; i < 8; i++) {
			final IconCell icon = new IconCell(getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			layoutParams.setMargins(3, 0, 3, 0);
			icon.setLayoutParams(layoutParams);
			icon.addToIconLoader(iconLoader);
			icon.setShouldDrawTitle(false);
			icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					int iconSize = image.getWidth() * 2 * 115 / 144;
					// Once laid out, the icon is drawn at 115/144 of double the button width and
					// centred. With the same 72 px image that is 115 px, giving a 5 px margin in a
					// 125 px cell.
					int margin = (icon.getWidth() - iconSize) / 2;
					icon.setIconBounds(new Rect(margin, margin, iconSize + margin, iconSize + margin));
				}
			});
			llAd.addView(icon);
		}
		llBarInfomation2 = (LinearLayout) mLayoutInflater.inflate(R.layout.bar_infomation_movie2, null, true);
		ImageView ivPin = (ImageView) llBarInfomation2.findViewById(R.id.ivPin);
		ivPin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pin button flips the pin mode; setPopup also updates the icon and saves the
				// new value.
				setPopup(boolPopup == false);
			}
		});
		ImageView ivAddRed = (ImageView) llBarInfomation2.findViewById(R.id.ivAddRed);
		ivAddRed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Markers can be added only at step 0. A new marker appears at the frame's centre,
				// labelled with its kind's counter, which then increments; the third red marker,
				// for example, is labelled "3".
				if(stepNumber != 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_marker_error), Toast.LENGTH_LONG).show();
				} else {
					FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
					setNewMagnetMovie("Red", String.valueOf(magnetRedNumber), fl.getWidth() / 2, fl.getHeight() / 2, fl);
					magnetRedNumber++;
				}
			}
		});
		ImageView ivAddBlue = (ImageView) llBarInfomation2.findViewById(R.id.ivAddBlue);
		ivAddBlue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(stepNumber != 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_marker_error), Toast.LENGTH_LONG).show();
				} else {
					FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
					setNewMagnetMovie("Blue", String.valueOf(magnetBlueNumber), fl.getWidth() / 2, fl.getHeight() / 2, fl);
					magnetBlueNumber++;
				}
			}
		});
		ImageView ivAddBall = (ImageView) llBarInfomation2.findViewById(R.id.ivAddBall);
		ivAddBall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(stepNumber != 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_marker_error), Toast.LENGTH_LONG).show();
				} else {
					FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
					setNewMagnetMovie("Ball", String.valueOf(magnetBallNumber), fl.getWidth() / 2, fl.getHeight() / 2, fl);
					magnetBallNumber++;
				}
			}
		});
		ImageView ivAddCone = (ImageView) llBarInfomation2.findViewById(R.id.ivAddCone);
		ivAddCone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(stepNumber != 0) {
					Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_marker_error), Toast.LENGTH_LONG).show();
				} else {
					FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
					setNewMagnetMovie("Cone", String.valueOf(magnetConeNumber), fl.getWidth() / 2, fl.getHeight() / 2, fl);
					magnetConeNumber++;
				}
			}
		});
		ImageView ivSpeed = (ImageView) llBarInfomation2.findViewById(R.id.ivSpeed);
		ivSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The three choices map to indices 0, 1 and 2, which the play handler turns into
				// 1, 2 or 3 seconds per step. A choice is stored at once; the dialog has no
				// buttons.
				final String[] items = {getString(R.string.speed_fast), getString(R.string.speed_normal), getString(R.string.speed_slow)};
				new AlertDialog.Builder(ActivityMovie.this)
				.setTitle(R.string.string_speed)
				.setSingleChoiceItems(items, speedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						speedIndex = which;
					}
				})
				.create()
				.show();
			}
		});
		ImageView ivClear = (ImageView) llBarInfomation2.findViewById(R.id.ivClear);
		ivClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing resets the step and the move lines but not the marker counters, so
				// numbering continues from where it was.
				clearMagnet();
				stepNumber = 0;
				TextView tv = (TextView) llBarInfomation1.findViewById(R.id.tvStep);
				tv.setText("Step " + stepNumber);
				CanvasViewMovie cv = (CanvasViewMovie) findViewById(R.id.cvCanvas);
				cv.setList(new ArrayList<ItemBeanMovie>());
			}
		});
		ImageView ivSave = (ImageView) llBarInfomation2.findViewById(R.id.ivSave);
		ivSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityMovie.this);
				CharSequence[] items = new CharSequence[]{getString(R.string.string_open), getString(R.string.string_save)};
				alertDialogBuilder.setTitle(getString(R.string.string_select));
				alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens a saved board through ItemMenu; item 1 asks for a name to
						// save under.
						if(which == 0) {
							openProccess();
						} else if(which == 1) {
							saveProccess();
						}
					}
				});
				alertDialogBuilder.create().show();
			}
		});
		ImageView ivHelp = (ImageView) llBarInfomation2.findViewById(R.id.ivHelp);
		ivHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The help overlay replaces the bars while it is shown and starts on page 1.
				closePopupWindow();
				intHelpCurrent = 1;
				vhHelp = new ViewHelp(ActivityMovie.this);
				vhHelp.setBackgroundColor(getResources().getColor(R.color.background_help));
				vhHelp.setOnTouchListener(new View.OnTouchListener() {
					// Every touch is consumed so it cannot reach the board underneath. Each press
					// advances one page; a press on the last page removes the overlay and brings
					// the bars back unless pin mode is on.
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if(intHelpCurrent == HELP_PAGES) {
								intHelpCurrent = 0;
								flView.removeView(v);
								vhHelp = null;
								if(boolPopup == false) openPopupWindow();
							} else {
								intHelpCurrent++;
								v.invalidate();
							}
						}
						return true;
					}
				});
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				flView.addView(vhHelp, layoutParams);
			}
		});
		
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		// In pin mode any touch on the board hides the bars. The listener returns false, so the
		// touch still reaches the markers.
		fl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(boolPopup) closePopupWindow();
				return false;
			}
		});
		flView = (FrameLayout) findViewById(R.id.flView);
		// The autosave is loaded only after the bars are inflated, because readProccess writes the
		// step label inside llBarInfomation1.
		readProccess("default");
		CommonClass.setBackground(this);
		CommonClass.setBackgroundLogo(this, "default");
		// The pin mode is restored from preferences; setPopup then shows its toast and writes the
		// value back. The bars are opened in either mode.
		boolPopup = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean("popup", false);
		setPopup(boolPopup);
		openPopupWindow();

	}
	
	protected void onResume() {
		super.onResume();
		// Ad icons load only while the activity is in the foreground.
		iconLoader.startLoading();
	}

	public void onPause() {
		iconLoader.stopLoading();
		super.onPause();
		// Every pause autosaves to the "default" slot, including the pause caused by opening
		// ItemMenu.
		writeProccess("default");
	}
	
	public void onDestroy() {
		if(iconLoader != null) iconLoader.stopLoading();
		closePopupWindow();
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list opened by openProccess; on success the autosave slot is reloaded.
		if (requestCode == CommonClass.RequestCode.MENU_ITEM && resultCode == RESULT_OK) {
			readProccess("default");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret; 
		switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				// Back first closes the bars when they are shown in pin mode, then closes the help
				// overlay. Only otherwise does it reach the super call that carries the default
				// behaviour.
				if(boolPopup && pwInfomation1 != null && pwInfomation1.isShowing()) {
					closePopupWindow();
					ret = false;
				} else if(vhHelp != null) {
					intHelpCurrent = 0;
					flView.removeView(vhHelp);
					vhHelp = null;
					if(boolPopup == false) openPopupWindow();
					ret = false;
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// Menu shows or hides the bars only in pin mode and only while help is closed; in
				// every case the key is not passed on.
				if(vhHelp == null && boolPopup) {
					if(pwInfomation1 != null && pwInfomation1.isShowing()) {
						closePopupWindow();
					} else {
						openPopupWindow();
					}
				}
				ret = false;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	/**
	 * Opens the context menu registered for the view and reports the long press as handled.
	 */
	public boolean onLongClick(View v) {
		openContextMenu(v);
		return true;
	}
	
	private void openPopupWindow() {
		// New popup windows are built around the same two bar layouts each time the bars are
		// opened.
		pwInfomation1 = new PopupWindow(llBarInfomation1);
		pwInfomation1.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pwInfomation1.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pwInfomation1.setAnimationStyle(R.style.AnimationBarAdstir);
		pwInfomation1.setBackgroundDrawable(new BitmapDrawable());
		pwInfomation2 = new PopupWindow(llBarInfomation2);
		pwInfomation2.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pwInfomation2.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pwInfomation2.setAnimationStyle(R.style.AnimationBarInfomation);
		pwInfomation2.setBackgroundDrawable(new BitmapDrawable());
		
		final FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		// Showing is posted to the frame so it runs after the current pass. This lets the call
		// from onCreate work once the window can serve as an anchor.
		fl.post(new Runnable() {
			public void run() {
				pwInfomation2.showAtLocation(fl, Gravity.BOTTOM, 0, 0);
				pwInfomation1.showAtLocation(fl, Gravity.TOP, 0, 0);
			}
		});
		
		// The hint differs between step 0, where markers are placed, and later steps.
		if(stepNumber == 0) {
			Toast.makeText(this, getString(R.string.toast_movie_step_first), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.toast_movie_step_other), Toast.LENGTH_LONG).show();
		}
	}

	public void closePopupWindow() {
		// Both windows are created and shown together, so checking the first decides for both.
		if(pwInfomation1 != null && pwInfomation1.isShowing()) {
			pwInfomation1.dismiss();
			pwInfomation2.dismiss();
		}
	}
	
	public boolean getPopup() {
		return boolPopup;
	}
	
	/**
	 * Shows the pin state on the button, tells the user with a toast, and stores the value under
	 * "popup" in the app's preference file.
	 */
	private void setPopup(boolean popup) {
		ImageView iv = (ImageView) llBarInfomation2.findViewById(R.id.ivPin);
		if(popup) {
			iv.setImageResource(R.drawable.button_pin1);
			Toast.makeText(this, getString(R.string.toast_pin_info1), Toast.LENGTH_LONG).show();
		} else{
			iv.setImageResource(R.drawable.button_pin2);
			Toast.makeText(this, getString(R.string.toast_pin_info2), Toast.LENGTH_LONG).show();
		}
		boolPopup = popup;
		
		// 設定の保存
		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("popup", boolPopup);
		// commit writes synchronously, so the value is on disk before the call returns.
		edit.commit();
	}
	
	/**
	 * Creates a marker at the given point and adds it to frame f. It registers the marker for the
	 * context menu so that a long press reaches onCreateContextMenu.
	 */
	private TextViewMagnetMovie setNewMagnetMovie(String tag, String text, int x, int y, FrameLayout f) {
		TextViewMagnetMovie tvmm = new TextViewMagnetMovie(getApplicationContext(), tag, x, y, text, this);
		registerForContextMenu(tvmm);
		if(tag.equals("Red") || tag.equals("Blue")) {
			f.addView(tvmm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			// Red and blue markers wrap their content. Other kinds use the "size" preference, a
			// string parsed as a pixel size that defaults to 40.
			int magnetSize = Integer.parseInt(getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("size", "40"));
			f.addView(tvmm, new LinearLayout.LayoutParams(magnetSize, magnetSize));
		}
		return tvmm;
	}

	// データの読み込み
	private void readProccess(String file) {
		// Loads the board saved under a name. The name replaces "default" in each file name
		// constant, so the name "default" itself reads the autosave.
		clearMagnet();
		// Every file opens at step 0 with no move lines, as after the clear button.
		stepNumber = 0;
		TextView tv = (TextView) llBarInfomation1.findViewById(R.id.tvStep);
		tv.setText("Step " + stepNumber);
		CanvasViewMovie cv = (CanvasViewMovie) findViewById(R.id.cvCanvas);
		cv.setList(new ArrayList<ItemBeanMovie>());
		try {
			// 情報の読み込み
			FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
			InputStream in = openFileInput(CommonClass.FILE_NAME_MOVIE_INFO.replace("default", file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// The first two info lines (sport and court, written by writeProccess) are skipped;
			// the next four restore the marker counters.
			reader.readLine();
			reader.readLine();
			magnetRedNumber = Integer.valueOf(reader.readLine());
			magnetBlueNumber = Integer.valueOf(reader.readLine());
			magnetBallNumber = Integer.valueOf(reader.readLine());
			magnetConeNumber = Integer.valueOf(reader.readLine());
			
			reader.close();
			in.close();

			// 磁石の読み込み
			in = openFileInput(CommonClass.FILE_NAME_MOVIE_MAGNET.replace("default", file));
			BufferedReader magnetReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String buf;
			// Each line is one marker: tag, label, then four numbers per step (start x, start y,
			// end x, end y). Fields 4 and 5, the end of step 0, place the marker. For example,
			// "Red\t1\t100\t200\t150\t250" makes red marker "1" at (150,250) with one step from
			// (100,200).
			while((buf = magnetReader.readLine()) != null) {
				String[] values = buf.split("\t");
				TextViewMagnetMovie tvmm = setNewMagnetMovie(values[0], values[1], Integer.parseInt(values[4]), Integer.parseInt(values[5]), fl);
				for(int i = 2; i < values.length; i = i + 4) {
					ItemBeanMovie item = new ItemBeanMovie();
					item.setStartPoint(new Point(Integer.parseInt(values[i]), Integer.parseInt(values[i + 1])));
					item.setEndPoint(new Point(Integer.parseInt(values[i + 2]), Integer.parseInt(values[i + 3])));
					// (i - 2) / 4 turns the field offset back into the step index: fields 2, 6 and
					// 10 become steps 0, 1 and 2.
					tvmm.setMovieList((i - 2) / 4, item);
				}
			}
			magnetReader.close();
			in.close();
		} catch (IOException e) {
			// Any IOException, such as a missing file, stops reading. Whatever was loaded before
			// the failure stays, on top of the board that was already cleared.
			e.printStackTrace();
		}
	}

	// データの書き込み
	private void writeProccess(String file) {
		// Writes one line per marker in the format readProccess parses, storing every step entry
		// as it is now. The positions come from the entries, not from where the markers sit.
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		String strMagnet = "";
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			strMagnet += tvmm.getTag().toString() + "\t" + tvmm.getText().toString();
			for(int j = 0; j < tvmm.getMovieListCount(); j++) {
				ItemBeanMovie item = tvmm.getMovieList(j);
				strMagnet += "\t" + item.getStartPoint().x + "\t" + item.getStartPoint().y + "\t" + item.getEndPoint().x + "\t" + item.getEndPoint().y;
			}
			strMagnet += "\n";
		}
		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// The info file starts with the sport and court preferences (defaults "soccer" and "1"),
		// followed by the four counters.
		String strInfo = pref.getString("sports", "soccer") + "\n" + pref.getString("court", "1") + "\n";
		strInfo += String.valueOf(magnetRedNumber) + "\n" + String.valueOf(magnetBlueNumber) + "\n" + magnetBallNumber + "\n" + magnetConeNumber + "\n";
		try {
			// MODE_PRIVATE replaces any existing file of that name. The marker file is written
			// before the info file.
			OutputStream out = openFileOutput(CommonClass.FILE_NAME_MOVIE_MAGNET.replace("default", file), Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.append(strMagnet);
			writer.close();
			out.close();
			
			out = openFileOutput(CommonClass.FILE_NAME_MOVIE_INFO.replace("default", file), Context.MODE_PRIVATE);
			PrintWriter infoWriter = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			infoWriter.append(strInfo);
			infoWriter.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// ファイルを開く
	private void openProccess() {
		// Starting ItemMenu pauses this activity, so onPause autosaves first; onActivityResult
		// reloads the autosave when ItemMenu returns RESULT_OK.
		Intent it = new Intent(this, ItemMenu.class);
		it.putExtra("type", "movie");
		startActivityForResult(it, CommonClass.RequestCode.MENU_ITEM);
	}
	
	// ファイル保存のダイアログ表示
	private void saveProccess() {
		// Asks for a name. OK or the Enter key passes the trimmed text to FileSave; cancel does
		// nothing.
		final EditText et = new EditText(ActivityMovie.this);
		final AlertDialog dlgAlert = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.string_save))
		.setView(et)
		.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FileSave(et.getText().toString().trim());
			}
		})
		.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();

		et.setSelectAllOnFocus(true);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// When the field gains focus, the soft keyboard is forced open for this
					// dialog.
					dlgAlert.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		et.setOnKeyListener(new EditText.OnKeyListener(){
			public boolean onKey(View view, int i, KeyEvent keyevent) {
				// Enter is consumed on key down and acts on key up, so it saves and closes the
				// dialog instead of adding a line break.
				if (KeyEvent.KEYCODE_ENTER == i)
				{
					if(keyevent.getAction() == KeyEvent.ACTION_DOWN)
					{
						return true;
					}
					else if (KeyEvent.ACTION_UP == keyevent.getAction())
					{
						if(et != null)
						{
							FileSave(et.getText().toString().trim());
							dlgAlert.dismiss();
						}
						return true;
					}
					return false;
				} else{
					return false;
				}
			}
		});
		dlgAlert.show();
	}
	
	// 磁石のクリア
	private void clearMagnet() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		// Each marker's step list lives in its view, so removing the views discards all recorded
		// steps.
		fl.removeAllViews();
	}
	
	// ファイルの保存
	private void FileSave(String filename)
	{
		// Names containing "default" are refused because that name is the autosave slot, and names
		// containing "/" because file names may hold no path separator.
		if (filename.contains("default") || filename.contains("/")){
			Toast.makeText(ActivityMovie.this, getString(R.string.toast_filename_error), Toast.LENGTH_LONG).show();
		} else{
			String path = getFilesDir() + "/";
			// The info file alone decides whether the name exists; if it does, writing waits for
			// the user to confirm the overwrite.
			File file = new File(path +CommonClass.FILE_NAME_MOVIE_INFO.replace("default", filename));
			if(file.exists()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityMovie.this);
				alertDialogBuilder.setTitle(filename);
				alertDialogBuilder.setMessage(getString(R.string.dialog_overwrite_message));
				alertDialogBuilder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						writeProccess(filename);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialogBuilder.create().show();
			} else {
				writeProccess(filename);
			}
		}
	}
	
	// 前のSTEP
	private void setStepPrev(int step) {
		// ステップ0では何もしない
		if(stepNumber == 0) {
			return;
		}
		
		// Going back keeps each marker's current position as the end of the step being left. It
		// then moves each marker to the end point of the target step and shows that step's lines.
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		
		// 移動の設定
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			ItemBeanMovie item = tvmm.getMovieList(stepNumber);
			// The position is copied into a new Point, so later changes to the marker's point
			// object do not alter the saved entry.
			item.setEndPoint(new Point(tvmm.getPoint()));
		}
		stepNumber = step;
		
		// 表示リストの作成
		ArrayList<ItemBeanMovie> list = new ArrayList<ItemBeanMovie>();
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			ItemBeanMovie item = tvmm.getMovieList(stepNumber);
			list.add(item);
			// Each marker jumps to where the target step ended, which is where it stood when that
			// step was left.
			tvmm.setPoint(item.getEndPoint());
		}
		
		// ステップを表示
		TextView tv = (TextView) llBarInfomation1.findViewById(R.id.tvStep);
		tv.setText("Step " + stepNumber);
		
		// CanvasViewにセット
		CanvasViewMovie cv = (CanvasViewMovie) findViewById(R.id.cvCanvas);
		cv.setList(list);
		cv.invalidate();
	}
	
	// 次のSTEP
	private void setStepNext(int step) {
		// 磁石がない場合
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		if(fl.getChildCount() == 0) {
			Toast.makeText(ActivityMovie.this, getString(R.string.toast_movie_step_first_error), Toast.LENGTH_LONG).show();
			return;
		}
		// changeFlag is set when any marker's current-step entry has an end that differs from its
		// start, meaning that something moved in this step.
		boolean changeFlag = false;
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			ItemBeanMovie item = tvmm.getMovieList(stepNumber);
			if(item.getStartPoint().x != item.getEndPoint().x || item.getStartPoint().y != item.getEndPoint().y) {
				changeFlag = true;
				break;
			}
		}
		if(step != -1 && changeFlag == false) {
			Toast.makeText(this, getString(R.string.toast_movie_step_other_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		// 移動の設定
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			ItemBeanMovie item = tvmm.getMovieList(stepNumber);
			// The current positions become the end points of the step being left, as in
			// setStepPrev.
			item.setEndPoint(new Point(tvmm.getPoint()));
		}
		
		// 表示リストの作成
		Point p;
		ArrayList<ItemBeanMovie> list = new ArrayList<ItemBeanMovie>();
		for(int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnetMovie tvmm = (TextViewMagnetMovie) fl.getChildAt(i);
			if(step == -1) {
				// -1 is replaced by the first marker's last step index. Because step is changed
				// here, all later markers use that same target.
				step = tvmm.getMovieListCount() - 1;
			}
			p = tvmm.getPoint();
			// Steps after the current one are walked as a chain, with p starting at the marker's
			// position. Each entry is given p as its start, and p then becomes its end. When a
			// stored start differs from p, the end is set to p, so that step shows no move. When
			// it matches, the stored end is kept unless a start coordinate is -1.
			for(int j = stepNumber + 1; j <= step; j++) {
				ItemBeanMovie item = tvmm.getMovieList(j);
				if(item.getStartPoint().x == p.x && item.getStartPoint().y == p.y) {
					if(item.getStartPoint().x == -1 || item.getStartPoint().y == -1) item.setEndPoint(p);
				} else {
					item.setEndPoint(p);
				}
				item.setStartPoint(p);
				if(j == step) {
					// Only the target step's entry goes on the canvas list, and the marker is
					// moved to that entry's end.
					list.add(item);
					tvmm.setPoint(item.getEndPoint());
				}
				p = item.getEndPoint();
			}
		}
		// For example, moving from step 2 with -1 on markers with 5 entries walks steps 3 and 4
		// and leaves stepNumber at 4.
		stepNumber = step;
		
		// ステップを表示
		TextView tv = (TextView) llBarInfomation1.findViewById(R.id.tvStep);
		tv.setText("Step " + stepNumber);
		
		// CanvasViewにセット
		CanvasViewMovie cv = (CanvasViewMovie) findViewById(R.id.cvCanvas);
		cv.setList(list);
		cv.invalidate();
	}
	
	public int getStep() {
		return stepNumber;
	}
	
	/**
	 * Edit and delete are offered only at step 0; at other steps no items are added. The pressed
	 * marker is kept in targetView for onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if(stepNumber == 0) {
			targetView = (TextViewMagnetMovie) view;
			menu.setHeaderTitle(targetView.getTag().toString() + "-" + targetView.getText());
			// The string resource IDs double as menu item IDs, which onContextItemSelected
			// switches on.
			menu.add(0, R.string.string_edit, 0, R.string.string_edit);
			menu.add(0, R.string.string_delete, 0, R.string.string_delete);
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.string.string_edit:
			final EditText et = new EditText(this);
			final AlertDialog dlgAlert = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.string_edit))
			.setView(et)
			.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The marker's label is replaced; the tag, and with it the marker kind, is
					// left unchanged.
					targetView.setText(et.getText());
				}
			})
			.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			et.setText(targetView.getText());
			et.setSelectAllOnFocus(true);
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dlgAlert.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			et.setOnKeyListener(new EditText.OnKeyListener(){
				public boolean onKey(View view, int i, KeyEvent keyevent) {
					if (KeyEvent.KEYCODE_ENTER == i)
					{
						if(keyevent.getAction() == KeyEvent.ACTION_DOWN)
						{
							return true;
						}
						else if (KeyEvent.ACTION_UP == keyevent.getAction())
						{
							if(et != null)
							{
								targetView.setText(et.getText());
								dlgAlert.dismiss();
							}
							return true;
						}
						return false;
					} else{
						return false;
					}
				}
			});
			dlgAlert.show();
			break;
		case R.string.string_delete:
			FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
			// Removing the marker also drops its recorded steps, which are kept in the view.
			fl.removeView(targetView);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	// ヘルプ画面View
	private class ViewHelp extends View {
		public ViewHelp(Context c) {
			super(c);
		}
		
		/**
		 * Draws one help page: an icon column with descriptions at rows spaced 8% of the height
		 * apart, plus a page counter near the bottom right.
		 */
		protected void onDraw(Canvas canvas) {
			int textLine;
			int width = this.getWidth();
			int height = this.getHeight();
			WindowManager wm = getWindowManager();
			Display disp = wm.getDefaultDisplay();
			// Text is scaled against an 800 px tall display; a 1280 px display gives 1.6, or 25.6
			// px text.
			float percentage = (float) disp.getHeight() / 800;
			int size = BitmapFactory.decodeResource(getResources(), R.drawable.button_help).getHeight() * 2;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(16 * percentage);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// The cast applies to the negative sum before doubling. An ascent of -9.5 plus a
			// descent of 2.3 gives -7.2, which becomes -7 and then 14 px per line.
			int stringHeight = (int) (fontMetrics.ascent + fontMetrics.descent) * -2;
			if(intHelpCurrent == 1) {
				// ボタンの描画
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 1 * 8 / 100, R.drawable.button_pin1);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 2 * 8 / 100, R.drawable.button_add_red);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 3 * 8 / 100, R.drawable.button_add_blue);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 4 * 8 / 100, R.drawable.button_add_ball);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 5 * 8 / 100, R.drawable.button_add_cone);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 6 * 8 / 100, R.drawable.button_clear);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 7 * 8 / 100, R.drawable.button_speed);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 8 * 8 / 100, R.drawable.button_save);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 9 * 8 / 100, R.drawable.button_help);
				
				// 説明文の描画
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 1 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_pin), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 2 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_add_red), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 3 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_add_blue), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 4 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_add_ball), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 5 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_add_cone1) + getString(R.string.help_button_add_cone2), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 6 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_clear), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 7 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_speed), 0, Color.WHITE);
				textLine = 0;
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 8 * 8 / 100 + size / 2 + stringHeight * textLine, percentage, getString(R.string.help_button_save1), 0, Color.WHITE);
				textLine++;
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 8 * 8 / 100 + size / 2 + stringHeight * textLine, percentage, getString(R.string.help_button_save5), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 9 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_help), 0, Color.WHITE);
			} else if(intHelpCurrent == 2) {
				// ボタンの描画
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 1 * 8 / 100, R.drawable.button_movie_start);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 2 * 8 / 100, R.drawable.button_movie_prev);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 3 * 8 / 100, R.drawable.button_movie_play);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 4 * 8 / 100, R.drawable.button_movie_next);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 5 * 8 / 100, R.drawable.button_movie_end);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 1 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_movie_start), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 2 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_movie_prev), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 3 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_movie_play), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 4 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_movie_next), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size, height * 5 * 8 / 100 + size / 2, percentage, getString(R.string.help_button_movie_end), 0, Color.WHITE);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100, height * 60 / 100, R.drawable.button_movie_start);
				DrawClass.drawButton(canvas, getContext(), width * 20 / 100, height * 60 / 100, R.drawable.button_movie_prev);
				DrawClass.drawButton(canvas, getContext(), width * 35 / 100, height * 60 / 100, R.drawable.button_movie_play);
				DrawClass.drawButton(canvas, getContext(), width * 50 / 100, height * 60 / 100, R.drawable.button_movie_next);
				DrawClass.drawButton(canvas, getContext(), width * 65 / 100, height * 60 / 100, R.drawable.button_movie_end);
				DrawClass.drawText(canvas, width * 5 / 100, height * 7 * 8 / 100 + 0 * stringHeight, percentage, getString(R.string.help_movie_info1), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 10 / 100, height * 70 / 100 + 0 * stringHeight, percentage, getString(R.string.help_movie_info2), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 10 / 100, height * 75 / 100 + 0 * stringHeight, percentage, getString(R.string.help_movie_info3), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 10 / 100, height * 80 / 100 + 0 * stringHeight, percentage, getString(R.string.help_movie_info4), 0, Color.WHITE);
			}
			String buf = intHelpCurrent + " / " + HELP_PAGES + "  " + getString(R.string.help_common_info1);
			// The counter reads like "1 / 2" followed by the common help hint.
			DrawClass.drawText(canvas, width * 95 / 100, height * 95 / 100, percentage, buf, 2, Color.WHITE);
		}
	}
}
