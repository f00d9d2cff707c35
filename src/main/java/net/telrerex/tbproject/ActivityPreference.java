/*
 * Shows the settings screen and reports changes back to the activity that opened it. onCreate
 * loads the stored size, arrow, sports and court values into the widgets and wires the row click
 * handlers. While the screen is in the foreground, a change listener keeps list summaries current
 * and calls setResult with the shared itResult Intent. A size change only sets RESULT_OK. A sports
 * or court change also puts resetFlag into that Intent. Deleting the saved background file sets
 * RESULT_OK too.
 */
package net.telrerex.tbproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.ArrayList;

import net.telrerex.SDLibrary.ShareUtils;

import shoozhoo.libandrotranslation.TranslationListActivity;

@SuppressWarnings("deprecation")
public class ActivityPreference extends PreferenceActivity {
	/**
	 * Read only in onCreate to seed the widgets. The file name is the package name plus
	 * "_preferences", which is the default name a preference screen saves to.
	 */
	private SharedPreferences pref;

	/** 結果のIntent。どの変更も同じものを返すので、後の変更でもresetFlagが残る */
	private Intent itResult = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		// タイトル設定
		setTitle(getString(R.string.app_name) + " - "
				+ getString(R.string.title_activity_preference));

		// 設定を読み込みなおす
		pref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_PRIVATE);

		// サイズ設定
		ListPreference preferenceList = (ListPreference) findPreference("size");
		// "40" is used when nothing is stored yet. The summary is set after setValue so that
		// getEntry shows the label of the stored value; a value that matches no entry gives a null
		// entry and so no summary.
		preferenceList.setValue(pref.getString("size", "40"));
		preferenceList.setSummary(preferenceList.getEntry());

		// 矢印設定
		CheckBoxPreference preferenceCheck = (CheckBoxPreference) findPreference("arrow");
		// Defaults to true, the same default CanvasViewMain uses when it decides whether to draw
		// arrowheads, so both agree before the user has changed it.
		preferenceCheck.setChecked(pref.getBoolean("arrow", true));

		// スポーツ種目設定
		preferenceList = (ListPreference) findPreference("sports");
		preferenceList.setValue(pref.getString("sports", "soccer"));
		preferenceList.setSummary(preferenceList.getEntry());
		// Shows a long toast each time the list row is tapped; picking a different value then sets
		// resetFlag through the change listener.
		preferenceList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// トースト表示
				Toast.makeText(ActivityPreference.this,
						getString(R.string.toast_delete_info), Toast.LENGTH_LONG)
						.show();
				return true;
			}
		});

		// コート種別設定
		preferenceList = (ListPreference) findPreference("court");
		// The court list defaults to "1" when nothing is stored.
		preferenceList.setValue(pref.getString("court", "1"));
		preferenceList.setSummary(preferenceList.getEntry());
		preferenceList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// トースト表示
				Toast.makeText(ActivityPreference.this,
						getString(R.string.toast_delete_info), Toast.LENGTH_LONG)
						.show();
				return true;
			}
		});

		// コート設定のクリアボタン
		PreferenceScreen psClear = (PreferenceScreen) findPreference("clear");
		psClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// deleteFile returns false when the file is missing or cannot be removed; in that
				// case no toast appears and no result is set by this tap.
				if (deleteFile(CommonClass.FILE_NAME_BACKGROUND)) {
					// トースト表示
					Toast.makeText(ActivityPreference.this,
							getString(R.string.toast_clear), Toast.LENGTH_LONG)
							.show();
					// Sends the shared itResult, so a resetFlag put there by an earlier sports or
					// court change is returned as well.
					setResult(RESULT_OK, itResult);
				}

				return true;
			}
		});

		// 言語・翻訳ツールボタン
		PreferenceScreen psTranslation = (PreferenceScreen) findPreference("translation");
		psTranslation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// Translation画面呼び出し
				Intent intent = new Intent(ActivityPreference.this,
						TranslationListActivity.class);
				// 翻訳テーブルに送信時のメールアドレスのあて先
				intent.putExtra("INTENT_EXTRA_MAIL_TO", "contact@translation.example");
				// 翻訳テーブルに送信時のメールのAppName
				intent.putExtra("INTENT_EXTRA_MAIL_APPNAME",
						getString(R.string.app_name));

				// 無視リストの追加
				ArrayList<String> ignores = new ArrayList<String>();
				// Names of string resources handed to the translation screen as its ignore list;
				// entries ending in ".+" cover every name with that prefix.
				ignores.add("app_name");
				ignores.add("version_.+");
				ignores.add("review_url");
				ignores.add("common_.+");
				ignores.add("auth_client_.+");
				ignores.add("location_client_powered_by_google");
				ignores.add("app_id");
				ignores.add("google_play_url");
				ignores.add("consumer");
				ignores.add("consumer_secret");
				ignores.add("callback_url");
				ignores.add("com_facebook_.+");
				ignores.add("bead_.+");
				// An ArrayList<String> matches the Serializable overload of putExtra, so the list
				// travels as a Serializable extra.
				intent.putExtra("INTENT_EXTRA_IGNORE_PATTERNS", ignores);
				startActivity(intent);
				return true;
			}
		});

		// レビューボタン
		PreferenceScreen psReview = (PreferenceScreen) findPreference("review");
		psReview.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// レビュー作成ダイアログを表示
				ShareUtils.showShareDialog(ActivityPreference.this, 1, CommonClass.BACK_REPEAT);
				return true;
			}
		});

		// バージョンボタン
		Preference preference = findPreference("version");
		// The version text comes from CommonClass.getVersion, called with the application context.
		preference.setSummary("Ver."
				+ CommonClass.getVersion(getApplicationContext()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens here and is undone in onPause, so the summaries and the result only
		// follow changes made while this screen is visible.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Kept in a field because SharedPreferences does not hold registered listeners strongly; an
	 * inline anonymous listener could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			//サイズの設定が変更されたとき
			if (key.equals("size")) {
				ListPreference preferenceList = (ListPreference) findPreference(key);
				preferenceList.setSummary(preferenceList.getEntry());

				// No resetFlag is added for size, but one set earlier by sports or court stays in
				// itResult.
				setResult(RESULT_OK, itResult);
			}
			//種目の設定が変更されたとき
			else if (key.equals("sports")) {
				ListPreference preferenceList = (ListPreference) findPreference(key);
				preferenceList.setSummary(preferenceList.getEntry());

				// The flag stays in the shared result intent, so a later change of size or a
				// cleared background keeps it.
				//リセット用のフラグを立てる
				itResult.putExtra("resetFlag", true);
				setResult(RESULT_OK, itResult);
			}
			//コートの設定が変更されたとき
			else if (key.equals("court")) {
				ListPreference preferenceList = (ListPreference) findPreference(key);
				preferenceList.setSummary(preferenceList.getEntry());

				//リセット用のフラグを立てる
				itResult.putExtra("resetFlag", true);
				setResult(RESULT_OK, itResult);
			}
		}
	};
}
