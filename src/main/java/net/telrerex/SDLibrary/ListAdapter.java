/*
 * Binds ItemBeanShare items to row_share rows, putting each item's title in text1 and its summary
 * in text2. A recycled row is reused when ListView supplies one, and a new row is inflated
 * otherwise.
 */
package net.telrerex.SDLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<ItemBeanShare>{

	private LayoutInflater liInflater;
	  /**
	   * These fields only hold the views of the row bound most recently.
	   */
	  private TextView tvTitle;
	  private TextView tvSummary;

	  /**
	   * Resource id 0 is never used, because getView is overridden and inflates rows itself.
	   */
	  public ListAdapter(Context context, List<ItemBeanShare> objects) {
	    // 第二引数0を渡すお約束
	    super(context, 0, objects);
	    // LayoutInflaterのインスタンス取得しとく
	    liInflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	      convertView = liInflater.inflate(R.layout.row_share, null);
	    }

	    // リスト位置のデータ取得
	    ItemBeanShare item = getItem(position);
	    // A null item leaves the row with whatever text it had when it was recycled.
	    if (item != null) {
	      // タイトル
	      tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
	      tvTitle.setText(item.getTitle());

	      // サマリ
	      tvSummary = (TextView) convertView.findViewById(android.R.id.text2);
	      tvSummary.setText(item.getSummary());
	    }
	    // 完成したrowを返却
	    return convertView;
	  }
}
