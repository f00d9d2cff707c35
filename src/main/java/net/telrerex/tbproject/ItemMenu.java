/*
 * Lists boards or movies saved under a user's name and lets the user open or delete one. The type
 * extra picks a set of file names that all contain "default"; an item's own files are those names
 * with "default" replaced by the item name. Opening copies each named file over its default
 * counterpart and returns RESULT_OK so the caller can reload, while deleting removes the named
 * files and rebuilds the list.
 */
package net.telrerex.tbproject;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 保存したボード("board")または動画("movie")の一覧。開くとdefaultへコピーしてRESULT_OKで戻る
 */
public class ItemMenu extends ListActivity {
	//種別ごとのファイル。先頭が一覧に使う情報ファイル
	private String[] files;
	private ArrayList<String> names;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any type other than "movie", including a missing extra, gives the five board files.
		if ("movie".equals(getIntent().getStringExtra("type"))) {
			files = new String[] { CommonClass.FILE_NAME_MOVIE_INFO,
					CommonClass.FILE_NAME_MOVIE_MAGNET };
		} else {
			files = new String[] { CommonClass.FILE_NAME_INFO,
					CommonClass.FILE_NAME_MAGNET, CommonClass.FILE_NAME_LINE,
					CommonClass.FILE_NAME_UNDO, CommonClass.FILE_NAME_BACKGROUND };
		}
		showList();
	}

	/**
	 * 保存名の一覧を表示する(自動保存のdefaultは除く)
	 */
	private void showList() {
		// With an info file named default_info.txt, the suffix is _info.txt, so match_info.txt
		// lists as match and the info file itself is skipped.
		String suffix = files[0].replace("default", "");
		names = new ArrayList<String>();
		for (String file : fileList()) {
			if (file.endsWith(suffix) && !file.equals(files[0])) {
				names.add(file.substring(0, file.length() - suffix.length()));
			}
		}
		if (names.size() == 0) {
			Toast.makeText(this, getString(R.string.string_nodata), Toast.LENGTH_LONG).show();
		}
		// The adapter wraps the names list itself, so a clicked position indexes straight into
		// names.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.menu_item, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final String name = names.get(position);
		CharSequence[] items = { getString(R.string.string_open), getString(R.string.string_delete) };
		new AlertDialog.Builder(this).setTitle(name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (String file : files) {
							String named = file.replace("default", name);
							// which follows the item order: 0 is Open and 1 is Delete.
							if (which == 0) {
								//保存されていないファイル(背景画像)はFileCopyがコピー先ごと消す
								CommonClass.FileCopy(getApplicationContext(), named, file);
							} else if (which == 1) {
								deleteFile(named);
							}
						}
						if (which == 0) {
							Toast.makeText(ItemMenu.this, getString(R.string.toast_read_info), Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ItemMenu.this, getString(R.string.toast_file_delete), Toast.LENGTH_LONG).show();
							// showList rebuilds names from fileList, so the deleted item
							// disappears and the no-data toast appears when none are left.
							showList();
						}
					}
				}).create().show();
	}
}
