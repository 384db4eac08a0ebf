/*
 * Fills a grid with symptom cells, where cell i shows icons[i] and names[i]. bindData replaces
 * both arrays and refreshes the grid.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lbquitsmoke.R;

/**
 * 症状类型的格子：每格一个图标和一个名称，names 与 icons 一一对应
 */
public class SymptomGridAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The arrays start empty, not null, so the grid shows zero cells before bindData is called.
	 */
	private String[] names = {};
	private Integer[] icons = {};

	public SymptomGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The cell count follows names.length, so icons must be at least as long as names, or getView
	 * throws for the extra positions.
	 */
	public void bindData(String[] names, Integer[] icons) {
		this.names = names;
		this.icons = icons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView is inflated. Recycled cells have both views rewritten below,
			// so no stale icon or name remains.
			convertView = inflater.inflate(R.layout.item_gridview_symptom, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.img_symptom)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_position_item)).setText(names[position]);
		return convertView;
	}
}
