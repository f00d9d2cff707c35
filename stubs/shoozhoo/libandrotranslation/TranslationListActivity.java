package shoozhoo.libandrotranslation;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A small working replacement for the translation tool, which no registry serves: it lists the
 * app's own strings (name and text) that match none of the ignore patterns, and its one menu item
 * mails that list to the translation address.
 */
public class TranslationListActivity extends ListActivity {

	private final ArrayList<String> rows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("INTENT_EXTRA_MAIL_APPNAME"));
		List<String> ignores = getIntent().getStringArrayListExtra("INTENT_EXTRA_IGNORE_PATTERNS");
		Field[] fields = new Field[0];
		try {
			fields = Class.forName(getPackageName() + ".R$string").getFields();
		} catch (ClassNotFoundException e) {
		}
		for (Field field : fields) {
			try {
				if (!matchesAny(field.getName(), ignores)) {
					rows.add(field.getName() + "\n" + getString(field.getInt(null)));
				}
			} catch (Resources.NotFoundException | IllegalAccessException e) {
				// R names strings of libraries that the app does not ship
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private static boolean matchesAny(String name, List<String> patterns) {
		if (patterns != null) {
			for (String pattern : patterns) {
				if (name.matches(pattern)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Send mail");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + getIntent().getStringExtra("INTENT_EXTRA_MAIL_TO")));
		intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, String.join("\n\n", rows));
		startActivity(intent);
		return true;
	}
}
