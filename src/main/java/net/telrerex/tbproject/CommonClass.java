/*
 * Shared static constants and helpers used across the app's screens: storage paths and file names,
 * version lookup, resource lookup by name, file copying inside the app's private files folder, a
 * one-time notice at startup, and setting the background drawable and picture. The file names all
 * begin with "default", and setBackgroundLogo swaps that word for a given name to reach that
 * name's own file. State shared between screens lives in the static undo list and its index. The
 * helpers don't depend on each other being called first, except that setBackground and getView
 * look ids up the same way getResourcesID does.
 */
package net.telrerex.tbproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CommonClass {
	/**
	 * Ends with a slash, so a relative name such as SCREENSHOT_FOLDER can be appended directly.
	 */
	public final static String SD_PATH = Environment.getExternalStorageDirectory() + "/TacticsBoard/";
	public final static String SCREENSHOT_FOLDER = "ScreenShot/";
	/**
	 * Replacing "default" with another name gives a separate file, e.g. "board1" turns
	 * default_background.jpg into board1_background.jpg.
	 */
	public final static String FILE_NAME_MAGNET = "default_magnet.txt";
	public final static String FILE_NAME_MOVIE_MAGNET = "default_moviemagnet.txt";
	public final static String FILE_NAME_INFO = "default_info.txt";
	public final static String FILE_NAME_MOVIE_INFO = "default_movieinfo.txt";
	public final static String FILE_NAME_UNDO = "default_undo.txt";
	public final static String FILE_NAME_BACKGROUND = "default_background.jpg";
	public final static String FILE_NAME_LINE = "default_line.txt";
	public final static String ASTER_MEDIA_ID_ICON = "YOUR_ASTER_MEDIA_ID";
	public final static boolean BACK_REPEAT = false;
	/**
	 * The undo history is static and shared by every caller. It isn't created here, so it stays
	 * null until something assigns it. intUndoIndex starts at 0 and is kept alongside it.
	 */
	public static ArrayList<ItemBeanUndoList> UndoList;
	public static int intUndoIndex = 0;
    public static final String NEND_APIKEY = "YOUR_NEND_API_KEY";
    public static final int NEND_SPOTID = 0;
    public static final String IMOBILE_FULLSCREENAD_PID = "YOUR_IMOBILE_PID";
    public static final String IMOBILE_FULLSCREENAD_MID = "YOUR_IMOBILE_MID";
    public static final String IMOBILE_FULLSCREENAD_SID = "YOUR_IMOBILE_SID";
    
    /**
     * Each value is distinct. A new code must not reuse 0 to 3, or two requests could no longer be
     * told apart.
     */
    public class RequestCode{
    	public static final int ACTIVITY_MOVIE=0;
    	public static final int ACTIVITY_PREFERENCE=1;
    	public static final int MENU_ITEM=2;
    	public static final int REQUEST_GALLERY = 3;
    }
    
	/**
	 * 自パッケージバージョンの取得
	 * @param context
	 *            コンテキスト
	 * @return Version
	 */
	public static String getVersion(Context context) {
		// Falls back to an empty string when the package lookup fails, so callers get "" instead
		// of an exception.
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";

		try {
			versionName = packageManager.getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * リソースIDを取得する
	 * @param c Context
	 * @param name String リソース名
	 * @param category String リソース種別
	 * @return int
	 */
	public static int getResourcesID(Context c,String name, String category) {
		// getIdentifier returns 0 when no resource has that name and type, and callers receive
		// that 0 unchanged.
		return c.getResources().getIdentifier(name, category, c.getPackageName());
	}	
	
	/**
	 * ファイルコピー処理
	 * @param context Context
	 * @param InputFilePath String
	 * @param OutputFilePath String
	 */
	public static void FileCopy(Context context, String InputFilePath , String OutputFilePath)
	{
		 //パス作成
		String strPath = context.getFilesDir() + "/";
 
		//コピー元ファイルのFileオブジェクト
		File iFile = new File(strPath+InputFilePath);
		//コピー先ファイルのFileオブジェクト
		File oFile = new File(strPath+OutputFilePath);
		// Errors are only printed; a failed copy leaves no target file, so a missing source
		// (a board without a background picture) also removes an old copy. The channels that
		// opened are closed in every case.
		FileChannel iChannel = null;
		FileChannel oChannel = null;
		try {
			// Both names resolve inside the app's private files folder. Opening the output stream
			// creates or empties the target before any byte is copied.
			iChannel = new FileInputStream(iFile).getChannel();
			oChannel = new FileOutputStream(oFile).getChannel();
			iChannel.transferTo(0, iChannel.size(), oChannel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			oFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
			oFile.delete();
		} finally {
			try {
				if (iChannel!= null){
					iChannel.close();
				}
				if (oChannel!= null){
					oChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 起動処理
	 * @param activity Activity
	 * @param context Context
	 * @return お知らせを表示したか
	 */
	public static boolean StartingProccess(Activity activity, Context context) {
		// Compares the version code saved at the last start with the installed one. 0 (nothing
		// saved) means a first start, a larger installed code means an update, and anything else
		// shows nothing.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		int vCode = pref.getInt("VersionCode", 0);

		// バージョン情報の取得
		// アプリインストール時のパッケージマネージャの情報を取得
		PackageInfo pi = null;

		// If the app's own package info can't be read, this returns false before saving anything,
		// so the check runs again on the next start.
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// The new code is saved before the text is built, so each notice appears only once. A
		// downgrade also lowers the saved code without any notice.
		editor.putInt("VersionCode", pi.versionCode);
		editor.commit();

		String strInfo = "";

		// First start: the app name, then the version_100 strings in groups separated by blank
		// lines.
		if (vCode == 0) {
			strInfo += context.getString(R.string.app_name) + "\n";
			strInfo += "\n" + context.getString(R.string.version_100_1) + "\n";
			strInfo += "\n" + context.getString(R.string.version_100_2);
			strInfo += "\n" + context.getString(R.string.version_100_3);
			strInfo += "\n" + context.getString(R.string.version_100_4);
			strInfo += "\n" + context.getString(R.string.version_100_5) + "\n";
			strInfo += "\n" + context.getString(R.string.version_100_6);
		} else if (pi.versionCode > vCode) {
			if (pi.versionCode == 2) {
				strInfo += context.getString(R.string.version_101_1);
				strInfo += "\n" + context.getString(R.string.version_101_2);
				strInfo += "\n" + context.getString(R.string.version_101_3);
				strInfo += "\n" + context.getString(R.string.version_101_4);
			} else if (pi.versionCode == 3) {
				strInfo += context.getString(R.string.version_102_1);
				strInfo += "\n" + context.getString(R.string.version_102_2);
				strInfo += "\n" + context.getString(R.string.version_102_3);
				strInfo += "\n" + context.getString(R.string.version_102_4);
				strInfo += "\n" + context.getString(R.string.version_102_5);
			} else if (pi.versionCode == 4) {
				strInfo += context.getString(R.string.version_103_1);
				strInfo += "\n" + context.getString(R.string.version_103_2)
						+ "\n";
				strInfo += "\n" + context.getString(R.string.version_102_1);
				strInfo += "\n" + context.getString(R.string.version_102_2);
				strInfo += "\n" + context.getString(R.string.version_102_3);
				strInfo += "\n" + context.getString(R.string.version_102_4);
				strInfo += "\n" + context.getString(R.string.version_102_5);
			} else if (pi.versionCode == 5) {
				strInfo += context.getString(R.string.version_104_1);
				strInfo += "\n" + context.getString(R.string.version_104_2);
				strInfo += "\n" + context.getString(R.string.version_104_3);
				strInfo += "\n" + context.getString(R.string.version_104_4)
						+ "\n";
				strInfo += "\n" + context.getString(R.string.version_103_1);
				strInfo += "\n" + context.getString(R.string.version_103_2);
			} else if (pi.versionCode == 6) {
				strInfo += context.getString(R.string.version_105_1);
				strInfo += "\n" + context.getString(R.string.version_105_2)
						+ "\n";
				strInfo += "\n" + context.getString(R.string.version_104_1);
				strInfo += "\n" + context.getString(R.string.version_104_2);
				strInfo += "\n" + context.getString(R.string.version_104_3);
				strInfo += "\n" + context.getString(R.string.version_104_4);
			} else if (pi.versionCode == 7) {
				strInfo += context.getString(R.string.version_106_1);
				strInfo += "\n" + context.getString(R.string.version_106_2);
				strInfo += "\n" + context.getString(R.string.version_106_3);
			} else if (pi.versionCode == 8) {
				strInfo += context.getString(R.string.version_107_1);
				strInfo += "\n" + context.getString(R.string.version_107_2);
			} else if (pi.versionCode == 9) {
				strInfo += context.getString(R.string.version_108_1);
				strInfo += "\n" + context.getString(R.string.version_108_2)
						+ "\n";
				strInfo += "\n" + context.getString(R.string.version_107_1);
				strInfo += "\n" + context.getString(R.string.version_107_2);
			} else if (pi.versionCode == 10) {
				strInfo += context.getString(R.string.version_109_1);
				strInfo += "\n" + context.getString(R.string.version_109_2);
				strInfo += "\n" + context.getString(R.string.version_109_3);
			} else if (pi.versionCode == 11) {
				strInfo += context.getString(R.string.version_110_1);
				strInfo += "\n" + context.getString(R.string.version_110_2);
				strInfo += "\n" + context.getString(R.string.version_110_3);
			} else if (pi.versionCode == 12) {
				strInfo += context.getString(R.string.version_111_1);
				strInfo += "\n" + context.getString(R.string.version_111_2);
			} else if (pi.versionCode == 13) {
				strInfo += context.getString(R.string.version_112_1);
				strInfo += "\n" + context.getString(R.string.version_112_2)
						+ "\n";
				strInfo += "\n" + context.getString(R.string.version_111_1);
				strInfo += "\n" + context.getString(R.string.version_111_2);
			} else if (pi.versionCode == 14) {
				strInfo += context.getString(R.string.version_113_1);
				strInfo += "\n" + context.getString(R.string.version_113_2);
			} else if (pi.versionCode == 15) {
				strInfo += context.getString(R.string.version_114_1);
				strInfo += "\n" + context.getString(R.string.version_114_2);
			} else if (pi.versionCode == 16) {
				strInfo += context.getString(R.string.version_115_1);
				strInfo += "\n" + context.getString(R.string.version_115_2);
			}
		}
		// The OK button only closes the dialog. The return value tells the caller whether a notice
		// was shown.
		if (!strInfo.equals("")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setMessage(strInfo);
			alertDialog.setPositiveButton(
					context.getString(R.string.string_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.create();
			alertDialog.show();
		}

		return !strInfo.equals("");
	}

	/**
	 * 背景を設定する
	 */
	public static void setBackground(Activity activity) {
    	// Reads the file PreferenceManager uses for its default preferences (package name plus
    	// "_preferences"), so this sees the same values as StartingProccess.
    	SharedPreferences pref =activity.getApplicationContext().getSharedPreferences(activity.getApplicationContext().getPackageName() + "_preferences",Context.MODE_PRIVATE);
    	String strSports = pref.getString("sports", "soccer");
    	String strCourt = pref.getString("court", "1");
    	LinearLayout ll=(LinearLayout)activity.findViewById(R.id.llBackground);
    	// Builds the drawable name from both settings, e.g. the defaults give back_soccer1. An
    	// unknown name gives id 0, and setBackgroundResource(0) clears the background.
    	int id = CommonClass.getResourcesID(activity.getApplicationContext(),"back_"+strSports+strCourt,"drawable");
    	ll.setBackgroundResource(id);
	}
	
	/**
	 * 背景画像を設定する
	 */
	public static void setBackgroundLogo(Activity activity, String file) {
    	// Old picture views are removed first, so a missing or unreadable file leaves the area
    	// empty instead of showing the previous picture.
    	LinearLayout ll=(LinearLayout)activity.findViewById(R.id.llBackgroundLogo);
    	ll.removeAllViews();
    	try {
			//画像ファイルからBitmapオブジェクトを生成
			InputStream in = activity.openFileInput(CommonClass.FILE_NAME_BACKGROUND.replace("default",file));
			Bitmap img = BitmapFactory.decodeStream(in);
			in.close();
			ImageView iv = new ImageView(activity.getApplicationContext());
			iv.setImageBitmap(img);
			WindowManager wm=(WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			// Sizes the view to half the display width and height, e.g. 1080×1920 gives 540×960,
			// whatever the bitmap's own size is.
			ll.addView(iv,new ViewGroup.LayoutParams(disp.getWidth()/2, disp.getHeight()/2));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Resolves a view id from its resource name and searches only inside v. An unknown name gives
     * id 0 from getIdentifier.
     */
    public static View getView(Context c, String name,View v) {
        int resId = c.getResources().getIdentifier(name, "id", c.getPackageName());
        return v.findViewById(resId);
	}
		
}
