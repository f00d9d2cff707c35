/*
 * Runs the main board screen. Numbered red, blue, ball and cone magnets sit on a layout above a
 * drawing canvas, with a top ad bar and a bottom button bar hosted in popup windows. The button
 * handlers add magnets, toggle line drawing, pick the pen color, clear, undo and redo through an
 * undo list and index kept as statics in CommonClass, and open the movie, settings, gallery, file
 * and share screens. The board is written to four private text files on every pause and read back
 * on create and after settings or the file list return, so readProccess and writeProccess must
 * keep the same line formats. A help overlay drawn by the inner ViewHelp class is stacked over the
 * board until it is tapped through.
 */
package net.telrerex.tbproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import net.nend.android.NendAdView;
import net.telrerex.SDLibrary.ActivityFacebook;
import net.telrerex.SDLibrary.ActivityLine;
import net.telrerex.SDLibrary.ActivityTwitter;
import net.telrerex.SDLibrary.ItemBeanShare;
import net.telrerex.SDLibrary.ListAdapter;
import net.telrerex.SDLibrary.Logger;
import net.telrerex.SDLibrary.ShareUtils;

/**
 * Holds the board's UI state between callbacks. The undo list and undo index are static members of
 * CommonClass, so they outlive this instance and are reset by clearMagnet, clearLine and
 * readProccess.
 */
public class ActivityMain extends Activity {
	/**
	 * True while line-drawing mode is on. The board's touch listener then returns false instead of
	 * consuming the touch, and writeProccess saves the flag in the info file.
	 */
	private boolean boolCanvas;
	/**
	 * When true, the bars are shown and hidden by tapping the board or pressing the menu key; when
	 * false, they stay open. setPopup persists it under the "popup" preference.
	 */
	private boolean boolPopup;
	private FrameLayout flView;
	/**
	 * MediaStore table into which ScreenShot inserts each saved JPEG, so the file is listed with
	 * the device's images.
	 */
	private Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Current help page, from 1 to HELP_PAGES while the overlay is shown and 0 after it is closed;
	 * ViewHelp's onDraw chooses what to paint from it.
	 */
	private int intHelpCurrent;
	private LinearLayout llBarAdstir;
	private LinearLayout llBarInfomation;
	/**
	 * Next number printed on a new magnet of each kind. Each add button uses its counter and then
	 * increments it, and the four values are saved in the info file so numbering continues after a
	 * reload.
	 */
	private int magnetBallNumber;
	private int magnetBlueNumber;
	private int magnetConeNumber;
	private int magnetRedNumber;
	/**
	 * Magnet whose context menu is open. It is set in onCreateContextMenu and read by the edit and
	 * delete actions in onContextItemSelected.
	 */
	TextViewMagnet targetView;
	/**
	 * Top ad bar window. Its isShowing() result is used everywhere as the test for whether both
	 * bars are open.
	 */
	private PopupWindow pwAdstir;
	/**
	 * Bottom button bar window, created, shown and dismissed together with pwAdstir.
	 */
	private PopupWindow pwInfomation;
	private ListView lvRecommend;
	private static final int HELP_PAGES = 2;
	/**
	 * Non-null only while the help overlay is attached to flView; onKeyDown and onBackPressed test
	 * it to decide what a key does.
	 */
	private ViewHelp vhHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// メイン画面表示
		setContentView(R.layout.activity_main);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both bars are inflated without a parent and later hosted by PopupWindows in
		// openPopupWindow, so their buttons are looked up through these roots rather than through
		// the activity's findViewById.
		llBarAdstir = (LinearLayout) mLayoutInflater.inflate(R.layout.bar_ad,
				null, true);
		FrameLayout fl = (FrameLayout) llBarAdstir.findViewById(R.id.flAd);
		NendAdView nendAdView = new NendAdView(this,
				CommonClass.NEND_SPOTID, CommonClass.NEND_APIKEY);

		fl.addView(nendAdView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nendAdView.loadAd();

		ImobileSdkAd.registerSpotFullScreen(this,
				"YOUR_PUBLISHER_ID",
				"YOUR_MEDIA_ID", "YOUR_SPOT_ID");
		ImobileSdkAd.start("YOUR_SPOT_ID");

		// SDカードのフォルダがなかったら作成
		File sdDir = new File(CommonClass.SD_PATH);
		// The base folder is created before its screenshot subfolder because mkdir makes only one
		// level. A failure is only logged, and ScreenShot later reports it by returning false.
		try {
			if (!sdDir.exists()) {
				sdDir.mkdir();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		File screenShotDir = new File(CommonClass.SD_PATH + CommonClass.SCREENSHOT_FOLDER);
		try {
			if (!screenShotDir.exists()) {
				screenShotDir.mkdir();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// ---------------------------------------------------------
		// 各種設定
		// ---------------------------------------------------------
		// マグネット配置用レイアウト設定
		boolCanvas = false;
		FrameLayout magnetLayout = (FrameLayout) findViewById(R.id.flMagnet);
		// In popup mode only, ACTION_DOWN on the board toggles both bars. In drawing mode the
		// listener returns false, which leaves the touch unconsumed so other views can handle the
		// stroke; otherwise it returns true and keeps the event.
		magnetLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (boolPopup) {
						if (pwAdstir != null && pwAdstir.isShowing()) {
							Logger.v("close");
							closePopupWindow();
						} else {
							Logger.v("open");
							openPopupWindow();
						}
					}
				}
				if (boolCanvas) {
					return false;
				} else {
					return true;
				}
			}
		});

		// マグネット番号初期化
		this.magnetRedNumber = 1;
		this.magnetBlueNumber = 1;
		this.magnetBallNumber = 1;
		this.magnetConeNumber = 1;

		// Undoデータ設定
		CommonClass.intUndoIndex = 0;
		CommonClass.UndoList = new ArrayList<ItemBeanUndoList>();

		// ---------------------------------------------------------
		// 上部メニュー設定
		// ---------------------------------------------------------
		// 上部メニューレイアウト設定
		llBarInfomation = (LinearLayout) mLayoutInflater.inflate(
				R.layout.bar_infomation_main, null, true);

		// ボタン設定
		ImageView btnPin = (ImageView) llBarInfomation.findViewById(R.id.ivPin);
		btnPin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling changes only the mode and its stored preference; the bars keep their
				// current visibility.
				setPopup(!boolPopup);
			}
		});

		ImageView btnAddRed = (ImageView) llBarInfomation
				.findViewById(R.id.ivAddRed);
		btnAddRed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
				// Each add button places a new magnet at half the board's width and height, for
				// example (360, 500) on a 720x1000 board. It passes -1 so setNewMagnet generates a
				// fresh id, then bumps the counter and records an add entry for undo.
				TextViewMagnet tvm = setNewMagnet("Red",
						String.valueOf(magnetRedNumber), fl.getWidth() / 2,
						fl.getHeight() / 2, -1, fl);

				magnetRedNumber++;

				setUndoList_AddMagnet(tvm);
			}
		});

		ImageView btnAddBlue = (ImageView) llBarInfomation
				.findViewById(R.id.ivAddBlue);
		btnAddBlue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
				TextViewMagnet tvm = setNewMagnet("Blue",
						String.valueOf(magnetBlueNumber), fl.getWidth() / 2,
						fl.getHeight() / 2, -1, fl);

				magnetBlueNumber++;

				setUndoList_AddMagnet(tvm);
			}
		});

		ImageView btnAddBall = (ImageView) llBarInfomation
				.findViewById(R.id.ivAddBall);
		btnAddBall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
				TextViewMagnet tvm = setNewMagnet("Ball",
						String.valueOf(magnetBallNumber), fl.getWidth() / 2,
						fl.getHeight() / 2, -1, fl);

				magnetBallNumber++;

				setUndoList_AddMagnet(tvm);
			}
		});

		ImageView btnAddCone = (ImageView) llBarInfomation
				.findViewById(R.id.ivAddCone);
		btnAddCone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
				TextViewMagnet tvm = setNewMagnet("Cone",
						String.valueOf(magnetConeNumber), fl.getWidth() / 2,
						fl.getHeight() / 2, -1, fl);

				magnetConeNumber++;

				setUndoList_AddMagnet(tvm);
			}
		});

		ImageView btnCanvas = (ImageView) llBarInfomation
				.findViewById(R.id.ivCanvas);
		btnCanvas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCanvas(!boolCanvas);
			}
		});

		ImageView btnColor = (ImageView) llBarInfomation
				.findViewById(R.id.ivColor);
		btnColor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final int[] color = { Color.BLACK,
						Color.GRAY,
						Color.RED,
						Color.BLUE,
						Color.GREEN };
				CharSequence[] items = { getString(R.string.color_black),
						getString(R.string.color_gray),
						getString(R.string.color_red),
						getString(R.string.color_blue),
						getString(R.string.color_green) };
				final CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);

				int intCheck = 0;
				// Finds the position of the current pen color in the array so the dialog opens
				// with it preselected; a red pen, for example, gives index 2.
				for (intCheck = 0; cv.getColor() != color[intCheck]; intCheck++)
					;

				new AlertDialog.Builder(ActivityMain.this)
						.setTitle(getString(R.string.dialog_color_title))
						.setSingleChoiceItems(items, intCheck,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										cv.setColor(color[which]);
										dialog.dismiss();
									}
								}).create().show();
			}
		});

		ImageView btnClear = (ImageView) llBarInfomation
				.findViewById(R.id.ivClear);
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ActivityMain.this);

				CharSequence[] items = { getString(R.string.clear_magnet),
						getString(R.string.clear_line),
						getString(R.string.clear_all) };

				alertDialogBuilder.setTitle(getString(R.string.dialog_clear_title));

				alertDialogBuilder.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 removes the magnets, 1 erases the lines and 2 does both.
								// Each clear also empties the whole undo history.
								if (which == 0) {
									clearMagnet();
								} else if (which == 1) {
									clearLine();
								} else {
									clearMagnet();
									clearLine();
								}
							}
						});

				alertDialogBuilder.create().show();
			}
		});

		ImageView btnMovie = (ImageView) llBarInfomation
				.findViewById(R.id.ivMovie);
		btnMovie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), ActivityMovie.class);
				startActivityForResult(it, CommonClass.RequestCode.ACTIVITY_MOVIE);
			}
		});

		ImageView btnSave = (ImageView) llBarInfomation
				.findViewById(R.id.ivSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ActivityMain.this);

				CharSequence[] items = { getString(R.string.string_open),
						getString(R.string.string_save) };

				alertDialogBuilder.setTitle(getString(R.string.string_select));

				alertDialogBuilder.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// "Open" goes through the file list screen, whose OK result
								// reloads the board in onActivityResult. "Save" asks for a name
								// first.
								if (which == 0) {
									openProccess();
								} else if (which == 1) {
									saveProccess();
								}
							}
						});

				alertDialogBuilder.create().show();
			}
		});

		ImageView btnBackground = (ImageView) llBarInfomation
				.findViewById(R.id.ivBackground);
		btnBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Any image picker may answer; the chosen image is scaled and stored in the
				// REQUEST_GALLERY branch of onActivityResult.
				startActivityForResult(intent, CommonClass.RequestCode.REQUEST_GALLERY);
			}
		});

		ImageView btnShare = (ImageView) llBarInfomation
				.findViewById(R.id.ivShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the name from the app name and the local time as yyyyMMdd_HHmmss, with
				// every field padded to two digits. Calendar.MONTH is zero-based, so January's 0
				// is written as "01".
				Calendar cal = Calendar.getInstance();
				String strFile = getString(R.string.app_name);
				strFile += "_";
				strFile += cal.get(Calendar.YEAR);
				strFile += String
						.format("%1$02d", cal.get(Calendar.MONTH) + 1);
				strFile += String.format("%1$02d", cal.get(Calendar.DATE));
				strFile += "_";
				strFile += String.format("%1$02d",
						cal.get(Calendar.HOUR_OF_DAY));
				strFile += String.format("%1$02d", cal.get(Calendar.MINUTE));
				strFile += String.format("%1$02d", cal.get(Calendar.SECOND));
				strFile += ".jpg";
				// When the capture fails, no toast and no share dialog are shown.
				if (!ScreenShot(strFile)) {
					return;
				}

				// Rebuilds the same folder and name that ScreenShot wrote to. This path is shown
				// in the toast and handed to each share screen.
				final String path = CommonClass.SD_PATH + CommonClass.SCREENSHOT_FOLDER
						+ strFile;
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.toast_screen_shot_finish) + "\n"
								+ path, Toast.LENGTH_LONG).show();

				// The three rows correspond to positions 0, 1 and 2 in the click handler below, so
				// their order must match.
				List<ItemBeanShare> list = new ArrayList<ItemBeanShare>();
				ItemBeanShare item = new ItemBeanShare();
				item.setTitle(getString(R.string.dialog_publisher_item1_title));
				item.setSummary(getString(R.string.dialog_publisher_item1_summary));
				list.add(item);
				ItemBeanShare item1 = new ItemBeanShare();
				item1.setTitle(getString(R.string.dialog_publisher_item2_title));
				item1.setSummary(getString(R.string.dialog_publisher_item2_summary));
				list.add(item1);
				ItemBeanShare item2 = new ItemBeanShare();
				item2.setTitle(getString(R.string.dialog_publisher_item3_title));
				item2.setSummary(getString(R.string.dialog_publisher_item3_summary));
				list.add(item2);

				ListAdapter adapter = new ListAdapter(getApplicationContext(),
						list);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ActivityMain.this);
				alertDialog.setTitle(getString(R.string.string_sns));
				ListView lv = new ListView(ActivityMain.this);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							Intent it = new Intent();
							it.setClass(getApplicationContext(),
									ActivityFacebook.class);
							// Each share screen receives the image path as a one-element array,
							// together with the back-repeat value.
							it.putExtra("image_path", new String[] { path });
							it.putExtra("back_repeat", CommonClass.BACK_REPEAT);
							startActivityForResult(it, 0);
						} else if (position == 1) {
							Intent it = new Intent();
							it.setClass(getApplicationContext(),
									ActivityTwitter.class);
							it.putExtra("image_path", new String[] { path });
							it.putExtra("back_repeat", CommonClass.BACK_REPEAT);
							startActivityForResult(it, 0);
						} else if (position == 2) {
							// The third target opens only when its app package is installed.
							// getPackageInfo throws NameNotFoundException otherwise, and a toast
							// is shown instead.
							try {
								getPackageManager().getPackageInfo(
										"jp.naver.line.android",
										PackageManager.GET_ACTIVITIES);
							} catch (NameNotFoundException e) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.dialog_publisher_item3_error),
										Toast.LENGTH_LONG).show();
								return;
							}

							Intent it = new Intent();
							it.setClass(getApplicationContext(),
									ActivityLine.class);
							it.putExtra("image_path", new String[] { path });
							it.putExtra("back_repeat", CommonClass.BACK_REPEAT);
							startActivityForResult(it, 0);
						}
					}
				});
				alertDialog.setView(lv);
				// The negative button has no action; it only closes the dialog.
				alertDialog.setNegativeButton(
						getString(R.string.dialog_publisher_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.create();
				alertDialog.show();
			}
		});

		ImageView btnUndo = (ImageView) llBarInfomation.findViewById(R.id.ivUndo);
		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo steps the index back and reverts the entry at the new index. Strokes are
				// not reversed individually: the canvas list is rebuilt from the draw lists of
				// every entry below the index. For example, with entries [stroke A, magnet add,
				// stroke B] and index 3, undo sets the index to 2 and redraws only stroke A.
				if (CommonClass.intUndoIndex == 0) {
					Toast.makeText(ActivityMain.this,
							getString(R.string.toast_undo_error),
							Toast.LENGTH_LONG).show();
				} else {
					CommonClass.intUndoIndex--;
					ItemBeanUndoList listUndo = CommonClass.UndoList
							.get(CommonClass.intUndoIndex);

					if (listUndo.getDrawList() != null) {
						ArrayList<ItemBeanPoint> list = new ArrayList<ItemBeanPoint>();
						for (int i = 0; i < CommonClass.intUndoIndex; i++) {
							ItemBeanUndoList undoItem = CommonClass.UndoList
									.get(i);
							if (undoItem.getDrawList() != null) {
								for (int j = 0; j < undoItem.getDrawList()
										.size(); j++) {
									list.add(undoItem.getDrawList().get(j));
								}
							}
						}

						CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);
						cv.setDrawList(list);
						cv.invalidate();
					} else {
						FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
						ItemBeanMagnet item = listUndo.getMagnet();
						TextViewMagnet tvm = item.getMagnet();

						// A start point of (-1,-1) marks an added magnet, so undo hides it. An end
						// point of (-1,-1) marks a deleted one, so undo shows it again. Any other
						// entry is treated as a move, and the magnet goes back to its start point.
						if (item.getStartPoint().x == -1
								&& item.getStartPoint().y == -1) {
							tvm.setVisibility(View.INVISIBLE);
						} else if (item.getEndPoint().x == -1
								&& item.getEndPoint().y == -1) {
							tvm.setVisibility(View.VISIBLE);
						} else {
							tvm.setPoint(item.getStartPoint());
						}
						fl.invalidate();
					}
				}
			}
		});

		ImageView btnRedo = (ImageView) llBarInfomation.findViewById(R.id.ivRedo);
		btnRedo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redo applies the entry at the index and only then advances it. Strokes are
				// rebuilt from entries 0 through the index inclusive, and magnet entries are
				// replayed the opposite way to undo, using the end point for a move.
				if (CommonClass.intUndoIndex == CommonClass.UndoList.size()) {
					Toast.makeText(ActivityMain.this,
							getString(R.string.toast_redo_error),
							Toast.LENGTH_LONG).show();
				} else {
					ItemBeanUndoList listUndo = CommonClass.UndoList
							.get(CommonClass.intUndoIndex);
					if (listUndo.getDrawList() != null) {
						ArrayList<ItemBeanPoint> list = new ArrayList<ItemBeanPoint>();
						for (int i = 0; i <= CommonClass.intUndoIndex; i++) {
							ItemBeanUndoList undoItem = CommonClass.UndoList
									.get(i);
							if (undoItem.getDrawList() != null) {
								for (int j = 0; j < undoItem.getDrawList()
										.size(); j++) {
									list.add(undoItem.getDrawList().get(j));
								}
							}
						}

						CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);
						cv.setDrawList(list);
						cv.invalidate();
					} else {
						FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
						ItemBeanMagnet item = listUndo.getMagnet();
						TextViewMagnet tvm = item.getMagnet();

						if (item.getStartPoint().x == -1
								&& item.getStartPoint().y == -1) {
							tvm.setVisibility(View.VISIBLE);
						} else if (item.getEndPoint().x == -1
								&& item.getEndPoint().y == -1) {
							tvm.setVisibility(View.INVISIBLE);
						} else {
							tvm.setPoint(item.getEndPoint());
						}
						fl.invalidate();
					}

					CommonClass.intUndoIndex++;
				}
			}
		});

		ImageView btnSettings = (ImageView) llBarInfomation
				.findViewById(R.id.ivSettings);
		btnSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMain.this,
						ActivityPreference.class);
				startActivityForResult(intent, CommonClass.RequestCode.ACTIVITY_PREFERENCE);
			}
		});

		ImageView btnHelp = (ImageView) llBarInfomation.findViewById(R.id.ivHelp);
		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bars are dismissed before the overlay is added. Closing the last page
				// reopens them when popup mode is off.
				closePopupWindow();

				intHelpCurrent = 1;
				vhHelp = new ViewHelp(ActivityMain.this);
				vhHelp.setBackgroundColor(getResources().getColor(
						R.color.background_help));
				vhHelp.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						// Each tap advances a page and redraws. A tap on the last page detaches
						// the overlay, clears vhHelp and, when popup mode is off, reopens the bars
						// that were closed when help opened.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (intHelpCurrent == ActivityMain.HELP_PAGES) {
								intHelpCurrent = 0;
								flView.removeView(v);
								vhHelp = null;
								if (!boolPopup) {
									openPopupWindow();
								}
							} else {
								intHelpCurrent++;
								v.invalidate();
							}
						}
						return true;
					}
				});
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// The overlay fills flView and is added last, so it is drawn above the board.
				flView.addView(vhHelp, layoutParams);
			}
		});

		// flView is assigned after the listeners that use it are set. That order works because
		// those listeners run only on later taps.
		flView = (FrameLayout) findViewById(R.id.flView);

		// Loads the autosave, which first clears the board and the undo history. When the files do
		// not exist yet, the IOException is only logged and the board stays empty.
		readProccess("default");
		CommonClass.setBackground(this);

		// Restores the popup mode; setPopup also shows its toast and writes the value back. The
		// bars are then opened whatever the mode.
		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_PRIVATE);
		this.boolPopup = pref.getBoolean("popup", false);
		setPopup(this.boolPopup);
		openPopupWindow();

		// When StartingProccess returns false, the share dialog helper is shown with 10 and the
		// back-repeat value.
		if (!CommonClass.StartingProccess(this, getApplicationContext())) {
			ShareUtils.showShareDialog(this, 10, CommonClass.BACK_REPEAT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause autosaves the whole board under the "default" name, which readProccess loads
		// on the next create.
		writeProccess("default");
	}
	
	@Override
	public void onDestroy() {
		ImobileSdkAd.activityDestory();
		
		// The bars that still show, pinned or not, are dismissed here so they do not outlive the
		// window.
		closePopupWindow();
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From the settings screen, a reset restarts the numbering, clears the board and
		// the autosave files, then reloads the autosave.
		if (requestCode == CommonClass.RequestCode.ACTIVITY_PREFERENCE) {
			if (resultCode == RESULT_OK) {
				boolean resetFlag = data.getBooleanExtra("resetFlag", false);
				if (resetFlag) {
					this.magnetRedNumber = 1;
					this.magnetBlueNumber = 1;
					this.magnetBallNumber = 1;
					this.magnetConeNumber = 1;
					clearMagnet();
					clearLine();
					// Saving the cleared board before the reload below keeps readProccess from
					// restoring the old magnets and lines.
					writeProccess("default");
					deleteFile(CommonClass.FILE_NAME_MOVIE_INFO);
					deleteFile(CommonClass.FILE_NAME_MOVIE_MAGNET);
				}

				// This runs on every OK result, reset or not, so changed settings take effect. The
				// board is reloaded from the autosave that onPause wrote when the settings screen
				// opened.
				CommonClass.setBackground(this);
				readProccess("default");
			}
		} else if (requestCode == CommonClass.RequestCode.REQUEST_GALLERY) {
			if (resultCode == RESULT_OK) {
				try {
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					Display disp = wm.getDefaultDisplay();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image size. The stream is then reopened
					// because that pass has consumed it.
					options.inJustDecodeBounds = true;

					InputStream in = getContentResolver().openInputStream(
							data.getData());
					BitmapFactory.decodeStream(in, null, options);
					in.close();

					// When either side is larger than the display, the sample size is the shorter
					// side divided by the matching display side, rounded. For a landscape image
					// that is the height over the display height; otherwise the width over the
					// display width. For example, a 4000x3000 photo on a 1080x1920 display gives
					// 3000/1920 = 1.56, rounded to 2, which decodes a 2000x1500 bitmap.
					if ((options.outHeight > disp.getHeight())
							|| (options.outWidth > disp.getWidth())) {
						if (options.outWidth > options.outHeight) {
							options.inSampleSize = Math
									.round((float) options.outHeight
											/ disp.getHeight());
						} else {
							options.inSampleSize = Math
									.round((float) options.outWidth
											/ disp.getWidth());
						}
					}
					options.inJustDecodeBounds = false;

					in = getContentResolver().openInputStream(data.getData());
					Bitmap img = BitmapFactory.decodeStream(in, null, options);
					in.close();

					// 画像が90度傾いている場合は、回転
					if (img.getHeight() < img.getWidth()) {
						Matrix matrix = new Matrix();
						// Rotating about the centre turns a landscape bitmap into portrait, for
						// example 2000x1500 into 1500x2000. createBitmap returns the rotated copy.
						matrix.postRotate(90, img.getWidth() / 2.0f,
								img.getHeight() / 2.0f);
						img = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
								img.getHeight(), matrix, true);
					}

					// The image is stored as a private full-quality JPEG under the background file
					// name, which writeProccess copies when saving under another name. The logo is
					// then reapplied for the autosave name.
					FileOutputStream out = openFileOutput(
							CommonClass.FILE_NAME_BACKGROUND, Context.MODE_PRIVATE);
					img.compress(CompressFormat.JPEG, 100, out);
					out.close();

					CommonClass.setBackgroundLogo(this, "default");
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.toast_file_select_error),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == CommonClass.RequestCode.MENU_ITEM) {
			// On an OK result from the file list, the board is reloaded from the autosave files.
			if (resultCode == RESULT_OK) {
				// ファイルを開く
				readProccess("default");
			}
		}
	}

	/**
	 * キー押下時の挙動
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The menu key toggles the bars only in popup mode and only while no help is shown, and it
		// is always reported as not handled. Every other key goes to the default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			// タッチイベントでメニュー表示するように設定した場合
			if (this.vhHelp == null && boolPopup) {
				if (pwAdstir != null && pwAdstir.isShowing()) {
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

	@Override
	public void onBackPressed() {
		// Back first closes the bars in popup mode, then closes help if it is shown. Only
		// otherwise does it show a full-screen ad and finish the activity once that ad has closed.
		if (boolPopup && pwAdstir != null && pwAdstir.isShowing()) {
			closePopupWindow();
		} else if (this.vhHelp != null) {
			this.intHelpCurrent = 0;
			flView.removeView(this.vhHelp);
			this.vhHelp = null;
			if (!boolPopup) {
				openPopupWindow();
			}
		} else {
			ImobileSdkAd.showAd(this, "YOUR_SPOT_ID", new ImobileSdkAdListener() {
				@Override
				public void onAdCloseCompleted() {
					finish();
				}
			});
		}
	}

	/**
	 * Opens the view's context menu and returns true so the long press counts as consumed.
	 */
	public boolean onLongClick(View v) {
		openContextMenu(v);
		return true;
	}

	/**
	 * ポップアップウィンドウを開く
	 */
	private void openPopupWindow() {
		// New windows are built on every call around the same two inflated bars; earlier windows
		// are not reused.
		pwAdstir = new PopupWindow(llBarAdstir);
		pwAdstir.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pwAdstir.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pwAdstir.setAnimationStyle(R.style.AnimationBarAdstir);
		pwAdstir.setBackgroundDrawable(new BitmapDrawable());

		pwInfomation = new PopupWindow(llBarInfomation);
		pwInfomation.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pwInfomation.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pwInfomation.setAnimationStyle(R.style.AnimationBarInfomation);
		pwInfomation.setBackgroundDrawable(new BitmapDrawable());

		final FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		// Showing is posted to the board view so it runs once the view is attached, because
		// showAtLocation needs the view's window token. The button bar goes to the bottom and the
		// ad bar to the top.
		fl.post(new Runnable() {
			@Override
			public void run() {
				pwInfomation.showAtLocation(fl, Gravity.BOTTOM, 0, 0);
				pwAdstir.showAtLocation(fl, Gravity.TOP, 0, 0);
			}
		});
	}

	/**
	 * ポップアップウィンドウを閉じる
	 */
	public void closePopupWindow() {
		// Both windows are dismissed only when the ad bar is showing, which relies on the two
		// always being shown and hidden together.
		if (pwAdstir != null) {
			if (pwAdstir.isShowing()) {
				pwAdstir.dismiss();
				pwInfomation.dismiss();
			}
		}
	}

	/**
	 * ポップアップウィンドウの表示有無を取得する
	 */
	public boolean getPopup() {
		return this.boolPopup;
	}

	/**
	 * マグネットを設定する
	 */
	private TextViewMagnet setNewMagnet(String tag, String text, int x, int y,
			int id, FrameLayout layout) {
		// 新規のマグネットの場合、IDを設定
		if (id == -1) {
			// A new id is the current time in milliseconds, cast to int and made non-negative. It
			// is drawn again until no view in the layout has it. Loaded magnets keep their saved
			// ids, which the undo file uses to find them again.
			Calendar cal;
			while (true) {
				cal = Calendar.getInstance();
				id = Math.abs((int) cal.getTimeInMillis());
				TextViewMagnet tvm = (TextViewMagnet) layout.findViewById(id);
				if (tvm == null) {
					break;
				}
			}
		}

		TextViewMagnet tvm = new TextViewMagnet(getApplicationContext(), tag,
				x, y, text, id, this);
		// Registering makes a long press on the magnet open the edit and delete menu built in
		// onCreateContextMenu.
		registerForContextMenu(tvm);

		// 赤・青以外の場合、設定のサイズで配置する
		if (tag.equals("Red") || tag.equals("Blue")) {
			layout.addView(tvm, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		} else {
			SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences",
					MODE_PRIVATE);
			// The "size" preference is parsed as a square size in pixels, 40 when it is unset. A
			// non-numeric value would throw NumberFormatException.
			int n = Integer.parseInt(pref.getString("size", "40"));
			layout.addView(tvm, new LayoutParams(n, n));
		}

		return tvm;
	}

	/**
	 * 直線を描けるようにする
	 */
	private void setCanvas(boolean canvas) {
		ImageView imageView = (ImageView) llBarInfomation
				.findViewById(R.id.ivCanvas);
		// The icon shows the mode. The flag controls whether the board's touch listener consumes
		// touches.
		if (canvas) {
			imageView.setImageResource(R.drawable.button_canvas2);
		} else {
			imageView.setImageResource(R.drawable.button_canvas1);
		}

		this.boolCanvas = canvas;
	}

	/**
	 * ポップアップの設定をする
	 */
	private void setPopup(boolean popup) {
		ImageView imageView = (ImageView) llBarInfomation
				.findViewById(R.id.ivPin);
		if (popup) {
			imageView.setImageResource(R.drawable.button_pin1);
			Toast.makeText(ActivityMain.this,
					getString(R.string.toast_pin_info1), Toast.LENGTH_LONG)
					.show();
		} else {
			imageView.setImageResource(R.drawable.button_pin2);
			Toast.makeText(ActivityMain.this,
					getString(R.string.toast_pin_info2), Toast.LENGTH_LONG)
					.show();
		}

		// The mode is committed to preferences at once, so it survives a restart and is read back
		// in onCreate.
		this.boolPopup = popup;

		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("popup", this.boolPopup);
		edit.commit();
	}

	/**
	 * マグネットを削除する
	 */
	private void clearMagnet() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		// Removes every magnet, hidden ones included. The undo history is reset because its magnet
		// entries refer to the views just removed.
		fl.removeAllViews();

		CommonClass.intUndoIndex = 0;
		CommonClass.UndoList = new ArrayList<ItemBeanUndoList>();
	}

	/**
	 * 線を削除する
	 */
	private void clearLine() {
		ArrayList<ItemBeanPoint> list = new ArrayList<ItemBeanPoint>();

		CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);
		cv.setDrawList(list);
		cv.invalidate();

		// Clearing lines also empties the whole undo history, magnet entries included.
		CommonClass.intUndoIndex = 0;
		CommonClass.UndoList = new ArrayList<ItemBeanUndoList>();
	}

	/**
	 * UndoListへマグネットの追加を設定する
	 */
	private void setUndoList_AddMagnet(TextViewMagnet tvm) {
		ItemBeanMagnet item = new ItemBeanMagnet();
		item.setMagnet(tvm);
		// A start point of (-1,-1) marks this entry as an add; the end point is where the magnet
		// was placed.
		item.setStartPoint(new Point(-1, -1));
		item.setEndPoint(tvm.getPoint());

		ItemBeanUndoList listUndo = new ItemBeanUndoList();
		listUndo.setMagnet(item);

		// 待避していたデータを削除
		for (int i = CommonClass.UndoList.size() - 1; i >= CommonClass.intUndoIndex; i--) {
			CommonClass.UndoList.remove(i);
		}
		// The redo history at and above the index is removed first. For example, with 5 entries
		// and index 3, entries 4 and 3 are removed and the new entry becomes entry 3, with the
		// index now 4.
		CommonClass.UndoList.add(listUndo);
		CommonClass.intUndoIndex++;
	}

	/**
	 * ファイルから読み込み
	 */
	private void readProccess(String file) {
		// Clearing comes first, so a missing or unreadable file leaves an empty board. The first
		// IOException stops the read, and the later files are skipped.
		clearMagnet();
		clearLine();

		try {
			FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
			CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);

			// File names come from CommonClass templates by replacing "default" with the save
			// name, which is why FileSave refuses names that contain "default".
			InputStream in = openFileInput(CommonClass.FILE_NAME_MAGNET.replace("default", file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			// マグネット表示
			String buf;

			// Magnet lines hold tag, text, x, y, id and visibility, separated by tabs. A six-field
			// line restores the saved id and visibility; any other line is read as tag, text, x
			// and y and gets a new id.
			while ((buf = reader.readLine()) != null) {
				String[] s = buf.split("\t");
				if (s.length == 6) {
					TextViewMagnet tvm = setNewMagnet(s[0], s[1],
							Integer.parseInt(s[2]), Integer.parseInt(s[3]),
							Integer.parseInt(s[4]), fl);
					tvm.setVisibility(Integer.parseInt(s[5]));
				} else {
					setNewMagnet(s[0], s[1], Integer.parseInt(s[2]),
							Integer.parseInt(s[3]), -1, fl);
				}
			}

			reader.close();
			in.close();

			// 各種情報を読み込み
			in = openFileInput(CommonClass.FILE_NAME_INFO.replace("default", file));
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			// The info lines must follow writeProccess's order: sport and court go into the
			// preferences, then come the four counters, the drawing flag and the pen color.
			Editor edit = getSharedPreferences(getPackageName() + "_preferences",
					MODE_PRIVATE).edit();
			edit.putString("sports", reader.readLine());
			edit.putString("court", reader.readLine());
			edit.commit();

			magnetRedNumber = Integer.valueOf(reader.readLine());
			magnetBlueNumber = Integer.valueOf(reader.readLine());
			magnetBallNumber = Integer.valueOf(reader.readLine());
			magnetConeNumber = Integer.valueOf(reader.readLine());
			setCanvas(Boolean.valueOf(reader.readLine()));
			cv.setColor(Integer.valueOf(reader.readLine()));

			reader.close();
			in.close();

			// 線表示
			in = openFileInput(CommonClass.FILE_NAME_LINE.replace("default", file));
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			// Each line holds x, y and color separated by tabs. The whole list replaces the
			// canvas's draw list.
			ArrayList<ItemBeanPoint> list = new ArrayList<ItemBeanPoint>();

			while ((buf = reader.readLine()) != null) {
				String[] s = buf.split("\t");
				ItemBeanPoint item = new ItemBeanPoint();
				item.setPoint(new Point(Integer.valueOf(s[0]), Integer
						.valueOf(s[1])));
				item.setColor(Integer.valueOf(s[2]));
				list.add(item);
			}
			cv.setDrawList(list);

			reader.close();
			in.close();

			// 背景ロゴを設定
			CommonClass.setBackgroundLogo(ActivityMain.this, file);

			// Undoリストを読み込み
			in = openFileInput(CommonClass.FILE_NAME_UNDO.replace("default", file));
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			// The first line is the undo index. Each entry then follows as either a point count
			// with that many x/y/color lines, or "-1" with one line whose fields 0-3 are the start
			// and end points and whose field 8 is the magnet id. Magnets were loaded above with
			// their saved ids, so findViewById resolves that id to the restored view.
			CommonClass.intUndoIndex = Integer.parseInt(reader.readLine());
			CommonClass.UndoList = new ArrayList<ItemBeanUndoList>();

			while ((buf = reader.readLine()) != null) {
				if (!buf.equals("-1")) {
					ArrayList<ItemBeanPoint> undoPoints = new ArrayList<ItemBeanPoint>();
					// The count line is parsed again on every pass; "3", for example, reads the
					// next three lines as points.
					for (int i = 0; i < Integer.parseInt(buf); i++) {
						String[] s = reader.readLine().split("\t");
						ItemBeanPoint item = new ItemBeanPoint();
						item.setPoint(new Point(Integer.valueOf(s[0]), Integer
								.valueOf(s[1])));
						item.setColor(Integer.valueOf(s[2]));
						undoPoints.add(item);
					}

					ItemBeanUndoList item = new ItemBeanUndoList();
					item.setDrawList(undoPoints);
					CommonClass.UndoList.add(item);
				} else {
					ItemBeanMagnet itemMagnet = new ItemBeanMagnet();

					String[] s = reader.readLine().split("\t");
					itemMagnet.setStartPoint(new Point(Integer.parseInt(s[0]),
							Integer.parseInt(s[1])));
					itemMagnet.setEndPoint(new Point(Integer.parseInt(s[2]),
							Integer.parseInt(s[3])));
					TextViewMagnet tvm = (TextViewMagnet) fl
							.findViewById(Integer.parseInt(s[8]));
					itemMagnet.setMagnet(tvm);
					ItemBeanUndoList item = new ItemBeanUndoList();
					item.setMagnet(itemMagnet);
					CommonClass.UndoList.add(item);
				}
			}

			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルを保存する
	 */
	private void writeProccess(String file) {
		FrameLayout fl = (FrameLayout) findViewById(R.id.flMagnet);
		CanvasViewMain cv = (CanvasViewMain) findViewById(R.id.cvCanvas);

		// マグネットデータを作る
		String strMagnet = "";

		// Every child of the board is written, hidden ones included, with their visibility value
		// (View.VISIBLE is 0, View.INVISIBLE is 4). A deleted magnet can therefore be brought back
		// by undo after a reload.
		for (int i = 0; i < fl.getChildCount(); i++) {
			TextViewMagnet tvm = (TextViewMagnet) fl.getChildAt(i);
			strMagnet += tvm.getTag().toString() + "\t"
					+ tvm.getText().toString() + "\t" + tvm.getPoint().x
					+ "\t" + tvm.getPoint().y + "\t" + tvm.getId() + "\t"
					+ tvm.getVisibility() + "\n";
		}

		// 各種データを作る
		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_PRIVATE);

		// "soccer" and "1" are written when the sport and court preferences are unset.
		String strInfo = pref.getString("sports", "soccer") + "\n"
				+ pref.getString("court", "1") + "\n";
		strInfo += String.valueOf(this.magnetRedNumber) + "\n"
				+ this.magnetBlueNumber + "\n" + this.magnetBallNumber + "\n"
				+ this.magnetConeNumber + "\n";
		strInfo += this.boolCanvas + "\n" + cv.getColor();

		// 線データを作る
		String strLine = "";
		ArrayList<ItemBeanPoint> list = cv.getDrawList();
		for (int i = 0; i < list.size(); i++) {
			ItemBeanPoint item = list.get(i);
			strLine += String.valueOf(item.getPoint().x) + "\t"
					+ String.valueOf(item.getPoint().y) + "\t"
					+ String.valueOf(item.getColor()) + "\n";
		}

		// Undoデータを作る
		String strUndo = "";
		// The layout matches readProccess: the index first, then per entry a point count with its
		// points, or "-1" with one nine-field line of start x/y, end x/y, tag, text, current x/y
		// and id.
		strUndo += CommonClass.intUndoIndex + "\n";

		ArrayList<ItemBeanUndoList> listUndo = CommonClass.UndoList;
		for (int i = 0; i < listUndo.size(); i++) {
			ItemBeanUndoList itemUndo = listUndo.get(i);
			ArrayList<ItemBeanPoint> listPoint = itemUndo.getDrawList();
			ItemBeanMagnet itemMagnet = itemUndo.getMagnet();

			if (listPoint != null) {
				strUndo += listPoint.size() + "\n";
				for (int j = 0; j < listPoint.size(); j++) {
					ItemBeanPoint item = listPoint.get(j);
					strUndo += String.valueOf(item.getPoint().x) + "\t"
							+ String.valueOf(item.getPoint().y) + "\t"
							+ String.valueOf(item.getColor()) + "\n";
				}
			} else {
				strUndo += "-1" + "\n";
				strUndo += String.valueOf(itemMagnet.getStartPoint().x) + "\t"
						+ String.valueOf(itemMagnet.getStartPoint().y) + "\t";
				strUndo += String.valueOf(itemMagnet.getEndPoint().x) + "\t"
						+ String.valueOf(itemMagnet.getEndPoint().y) + "\t";

				TextViewMagnet tvm = itemMagnet.getMagnet();
				strUndo += tvm.getTag().toString() + "\t"
						+ tvm.getText().toString() + "\t" + tvm.getPoint().x
						+ "\t" + tvm.getPoint().y + "\t" + tvm.getId() + "\n";
			}
		}

		// Each file is rewritten from scratch in private mode, and the writer is closed before its
		// stream so the text is flushed. An IOException stops the remaining writes and is only
		// logged.
		try {
			// ファイルへ書き込み
			OutputStream out = openFileOutput(
					CommonClass.FILE_NAME_MAGNET.replace("default", file), MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,
					"UTF-8"));
			writer.append(strMagnet);
			writer.close();
			out.close();

			out = openFileOutput(CommonClass.FILE_NAME_INFO.replace("default", file), MODE_PRIVATE);
			writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.append(strInfo);
			writer.close();
			out.close();

			out = openFileOutput(CommonClass.FILE_NAME_LINE.replace("default", file), MODE_PRIVATE);
			writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.append(strLine);
			writer.close();
			out.close();

			out = openFileOutput(CommonClass.FILE_NAME_UNDO.replace("default", file), MODE_PRIVATE);
			writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.append(strUndo);
			writer.close();
			out.close();

			// 背景ロゴコピー
			if (!file.equals("default")) {
				CommonClass.FileCopy(getApplicationContext(),
						CommonClass.FILE_NAME_BACKGROUND,
						CommonClass.FILE_NAME_BACKGROUND.replace("default", file));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void openProccess() {
		Intent it = new Intent(ActivityMain.this, ItemMenu.class);
		// The "board" type extra is passed to ItemMenu; its OK result comes back with MENU_ITEM.
		it.putExtra("type", "board");
		startActivityForResult(it, CommonClass.RequestCode.MENU_ITEM);
	}

	private void saveProccess() {
		final EditText et = new EditText(ActivityMain.this);

		final AlertDialog dlgAlert = new AlertDialog.Builder(
				ActivityMain.this).setTitle(getString(R.string.string_save))
				.setView(et)
				.setPositiveButton(getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The name is trimmed before FileSave checks it.
								FileSave(et.getText().toString().trim());
							}
						})
				.setNegativeButton(getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		et.setSelectAllOnFocus(true);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard open once the name field gains focus.
					dlgAlert.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(final View v, int keyCode, KeyEvent event) {
				// For Enter, the key-down is consumed so no newline is typed, and the key-up saves
				// and dismisses the dialog the same way the OK button does.
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					} else if (KeyEvent.ACTION_UP == event.getAction()) {
						if (et != null) {
							FileSave(et.getText().toString().trim());
							dlgAlert.dismiss();
						}
						return true;
					}
				}
				return false;
			}
		});

		dlgAlert.show();
	}

	private void FileSave(final String filename) {
		// Any name containing "default" is refused. Otherwise the replace() calls that build file
		// names would also change that part of the name, and the autosave files could be
		// overwritten. A "/" is refused too: file names may hold no path separator.
		if (filename.contains("default") || filename.contains("/")) {
			Toast.makeText(this, getString(R.string.toast_filename_error),
					Toast.LENGTH_LONG).show();
		} else {
			// Whether an info file already exists under this name decides if the overwrite
			// confirmation is shown.
			String path = getFilesDir() + "/";
			File file = new File(
					path
							+ CommonClass.FILE_NAME_INFO.replace("default", filename));
			if (file.exists()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				alertDialogBuilder.setTitle(filename);
				alertDialogBuilder
						.setMessage(getString(R.string.dialog_overwrite_message));
				alertDialogBuilder.setPositiveButton(
						getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								writeProccess(filename);
							}
						});
				alertDialogBuilder.setNegativeButton(
						getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				alertDialogBuilder.create().show();
			} else {
				writeProccess(filename);
			}
		}
	}

	private boolean ScreenShot(String filename) {
		boolean result = true;
		try {
			// ファイルに保存
			File file = new File(CommonClass.SD_PATH + CommonClass.SCREENSHOT_FOLDER, filename);
			FileOutputStream out = new FileOutputStream(file);
			FrameLayout fl = (FrameLayout) findViewById(R.id.flView);
			// Turning the drawing cache off and then on discards any stale cache, so
			// getDrawingCache captures what flView shows now. createBitmap copies it before
			// compression.
			fl.setDrawingCacheEnabled(false);
			fl.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(fl.getDrawingCache());
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			// 画像フォルダへコピー
			ContentResolver cr = getContentResolver();
			long dateTaken = System.currentTimeMillis();

			// The MediaStore record carries title, display name, time taken, MIME type and the
			// file path.
			ContentValues values = new ContentValues(5);
			values.put(MediaStore.Images.ImageColumns.TITLE,
					getString(R.string.app_name));
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.DATA, CommonClass.SD_PATH
					+ CommonClass.SCREENSHOT_FOLDER + filename);
			cr.insert(IMAGE_URI, values);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Only magnets are registered for a context menu in this class, so the view is cast. The
		// header reads tag-text, for example "Red-3".
		targetView = (TextViewMagnet) view;

		menu.setHeaderTitle(targetView.getTag().toString() + "-"
				+ targetView.getText());
		// The string resource ids double as menu item ids, and onContextItemSelected switches on
		// them.
		menu.add(0, R.string.string_edit, Menu.NONE, R.string.string_edit);
		menu.add(0, R.string.string_delete, Menu.NONE, R.string.string_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.string_edit: {
			final EditText et = new EditText(ActivityMain.this);

			final AlertDialog dlgAlert = new AlertDialog.Builder(ActivityMain.this)
					.setTitle(getString(R.string.string_edit))
					.setView(et)
					.setPositiveButton(getString(R.string.string_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Editing changes only the text and records no undo entry.
									targetView.setText(et.getText());
								}
							})
					.setNegativeButton(getString(R.string.string_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			et.setText(targetView.getText());
			et.setSelectAllOnFocus(true);
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(final View v, boolean hasFocus) {
					if (hasFocus) {
						dlgAlert.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			et.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(final View v, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_ENTER == keyCode) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							return true;
						} else if (KeyEvent.ACTION_UP == event.getAction()) {
							if (et != null) {
								targetView.setText(et.getText());
								dlgAlert.dismiss();
							}
							return true;
						}
					}
					return false;
				}
			});

			dlgAlert.show();
			break;
		}
		case R.string.string_delete: {
			// A deleted magnet is hidden rather than removed, so undo can show it again and
			// writeProccess still saves it. The entry's start is the current point and its end is
			// (-1,-1).
			targetView.setVisibility(View.INVISIBLE);

			ItemBeanMagnet itemMagnet = new ItemBeanMagnet();
			itemMagnet.setMagnet(targetView);
			itemMagnet.setStartPoint(targetView.getPoint());
			itemMagnet.setEndPoint(new Point(-1, -1));

			ItemBeanUndoList itemUndo = new ItemBeanUndoList();
			itemUndo.setMagnet(itemMagnet);

			// 待避していたデータを削除
			for (int i = CommonClass.UndoList.size() - 1; i >= CommonClass.intUndoIndex; i--) {
				CommonClass.UndoList.remove(i);
			}
			CommonClass.UndoList.add(itemUndo);
			CommonClass.intUndoIndex++;
			break;
		}
		}

		// Both handled items still return the superclass result.
		return super.onContextItemSelected(item);
	}

	/**
	 * 説明ビュークラス
	 */
	private class ViewHelp extends View {

		public ViewHelp(Context c) {
			super(c);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			WindowManager wm = ActivityMain.this.getWindowManager();
			Display disp = wm.getDefaultDisplay();
			// Sizes scale against a display 800 pixels high; a 1600-pixel display, for example,
			// gives 2.0 and a text size of 32.
			float percentage = disp.getHeight() / 800.0f;
			// Twice the help button's bitmap height, used as the gap between the button column and
			// the text. The bitmap is decoded on every draw.
			int size = BitmapFactory.decodeResource(getResources(), R.drawable.button_help).getHeight() * 2;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(16 * percentage);
			FontMetrics fontMetrics = paint.getFontMetrics();
			// Ascent is negative, so the sum is negated, and doubling gives the line step for
			// multi-line entries. For example, ascent -30 and descent 8 give -22, and -2 * -22 =
			// 44.
			int stringHeight = -2 * (int) (fontMetrics.ascent + fontMetrics.descent);
			// Page 1 draws ten buttons in rows 8% of the height apart at 5% of the width. On a
			// 1000-pixel-high view, for example, the rows fall at y = 80, 160 and so on down to
			// 800.
			if (intHelpCurrent == 1) {
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 1 * 8 / 100 , R.drawable.button_pin1);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 2 * 8 / 100 , R.drawable.button_add_red);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 3 * 8 / 100 , R.drawable.button_add_blue);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 4 * 8 / 100 , R.drawable.button_add_ball);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 5 * 8 / 100 , R.drawable.button_add_cone);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 6 * 8 / 100 , R.drawable.button_canvas1);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 7 * 8 / 100 , R.drawable.button_color);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 8 * 8 / 100 , R.drawable.button_clear);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 9 * 8 / 100 , R.drawable.button_movie);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 10 * 8 / 100 , R.drawable.button_save);

				// 0: 左寄せ
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 1 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_pin), 0, Color.WHITE);
				// Each caption starts at 8% of the width plus size and sits half of size below its
				// button's row.
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 2 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_add_red), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 3 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_add_blue), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 4 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_add_ball), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 5 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_add_cone1), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 6 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_canvas), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 7 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_color), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 8 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_clear), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 9 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_movie), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 10 * 8 / 100 + size / 2 + stringHeight * 0,
						percentage, getString(R.string.help_button_save1) + getString(R.string.help_button_save4), 0, Color.WHITE);
				// The save caption spans three lines, each lower by one stringHeight.
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 10 * 8 / 100 + size / 2 + stringHeight * 1,
						percentage, getString(R.string.help_button_save2), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 10 * 8 / 100 + size / 2 + stringHeight * 2,
						percentage, getString(R.string.help_button_save3), 0, Color.WHITE);
			} else if (intHelpCurrent == 2) {
				// Page 2 uses the same row grid for six buttons, then draws sample magnets and a
				// note below them.
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 1 * 8 / 100, R.drawable.button_background);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 2 * 8 / 100, R.drawable.button_share);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 3 * 8 / 100, R.drawable.button_undo);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 4 * 8 / 100, R.drawable.button_redo);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 5 * 8 / 100, R.drawable.button_settings);
				DrawClass.drawButton(canvas, getContext(), width * 5 / 100,
						height * 6 * 8 / 100 , R.drawable.button_help);

				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 1 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_background), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 2 * 8 / 100 + size / 2 + stringHeight * 0,
						percentage, getString(R.string.help_button_share), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 3 * 8 / 100 + size / 2 + stringHeight * 0,
						percentage, getString(R.string.help_button_undo1), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 3 * 8 / 100 + size / 2 + stringHeight * 1,
						percentage, getString(R.string.help_button_undo2), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 4 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_redo), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 5 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_settings), 0, Color.WHITE);
				DrawClass.drawText(canvas, width * 8 / 100 + size,
						height * 6 * 8 / 100 + size / 2, percentage,
						getString(R.string.help_button_help), 0, Color.WHITE);

				// Four sample magnets share one row at 70% of the height, at 10%, 23%, 36% and 49%
				// of the width.
				DrawClass.drawMagnet(canvas, getContext(), width * 10 / 100,
						height * 70 / 100, percentage, "Red", "1");
				DrawClass.drawMagnet(canvas, getContext(), width * 23 / 100,
						height * 70 / 100, percentage, "Blue", "2");
				DrawClass.drawMagnet(canvas, getContext(), width * 36 / 100,
						height * 70 / 100, percentage, "Ball", "3");
				DrawClass.drawMagnet(canvas, getContext(), width * 49 / 100,
						height * 70 / 100, percentage, "Cone", "4");

				DrawClass.drawText(canvas, width * 5 / 100, height * 80 / 100, percentage,
						getString(R.string.help_magnet_info), 0, Color.WHITE);
			}
			
			// 2: 右寄せ
			String buf = intHelpCurrent + " / " + HELP_PAGES + "  " + getString(R.string.help_common_info1);
			// The page counter, such as "1 / 2", is drawn right-aligned near the bottom-right
			// corner on every page.
			DrawClass.drawText(canvas, width * 95 / 100, height * 95 / 100, percentage, buf, 2, Color.WHITE);
		}
	}
}
