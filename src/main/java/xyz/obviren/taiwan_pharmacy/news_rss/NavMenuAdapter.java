/*
 * Adapter for a navigation menu list that shows one string per row and highlights a single
 * selected row. getView reuses rows through a MenuItemHolder kept in each view's tag and repaints
 * both colors on every bind. setSelectedPosition moves the highlight and redraws the list.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import xyz.obviren.taiwan_pharmacy.R;

//nav上選單內容載入程式
public class NavMenuAdapter extends BaseAdapter {

	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;// no selection
	private LayoutInflater inflater;
	private int selectedColor;
	private static int inflateCount;
	private ArrayList<String> items = null;
	private ArrayList<String> colors =null;

	public NavMenuAdapter(Activity act, ArrayList<String> items, int pos) {
		this.inflater = LayoutInflater.from(act);
		this.items = items;
		this.selectedPosition = pos;
		NavMenuAdapter.inflateCount = 0;
		// Read once from resources and used as the background of the selected row.
		selectedColor =act.getResources().getColor(R.color.map_menu_select);
	}

	public void setSelectedPosition(int position) {
		// 目前選取的位置
		selectedPosition = position;
		// 通知更新
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items ==null? 0 : items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// generate view in adapter class : add switch color
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuItemHolder holder = null;
		// A row is inflated only when there is no recycled view; otherwise its holder is taken
		// back from the tag.
		if (convertView == null) {
			NavMenuAdapter.inflateCount++;
			convertView = inflater.inflate(R.layout.nav_menu_apapter_item, parent, false);
			holder = new MenuItemHolder();
			holder.background = convertView.findViewById(R.id.LinearLayout1);
			holder.title = convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemHolder) convertView.getTag();
		}

		//指派文字內容
		String text = getItem(position);
		if(text != null) {
			// Example: "a;b" is shown as "a.b".
			text = text.replaceAll("\\;", ".");
		}
		holder.title.setText(text);

		String color = "#ffd601";
		if (colors != null) {
			color = colors.get(position);
		}
		//重指派背景
		if (selectedPosition == position) {
			holder.background.setBackgroundColor(selectedColor);
			holder.title.setTextColor(Color.BLACK);
		}else{
			holder.background.setBackgroundColor(Color.BLACK);
			// With no colors list, unselected rows get white text on black.
			holder.title.setTextColor(colors!=null? Color.parseColor(color) : Color.parseColor("#ffffff"));
		}
		return convertView;
	}

    //選單項目的view參照
	private static class MenuItemHolder {

		TextView title;
		LinearLayout background;
	}
}
