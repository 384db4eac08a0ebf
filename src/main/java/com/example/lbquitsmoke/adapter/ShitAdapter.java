/*
 * Shows one row per post with the title shortened to 24 characters, the author's nickname, a
 * formatted creation time and a pinned marker when status is "1". The list arrives through
 * bindData, and getCount and getView read it without null checks, so it must be bound first.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.net.msg.user.bean.ShitBean;

import java.util.ArrayList;

public class ShitAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<ShitBean> shitList;
	public ShitAdapter(Context context) {
		mContext = context;
	}
	public void bindData(ArrayList<ShitBean> shitList) {
		this.shitList = shitList;
	}
	@Override
	public int getCount() {
		// Throws NullPointerException until bindData has supplied a list.
		return shitList.size();
	}
	@Override
	public Object getItem(int position) {
		return shitList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// New rows are inflated and their views cached in a holder tag; recycled rows reuse that
		// tag.
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_interact_shit, null);
			holder.tv_shit_title = (TextView) convertView.findViewById(R.id.tv_shit_title);
			holder.tv_shit_nickname = (TextView) convertView.findViewById(R.id.tv_shit_nickname);
			holder.tv_shit_create_time = (TextView) convertView.findViewById(R.id.tv_shit_create_time);
			holder.btn_shit_status = (TextView) convertView.findViewById(R.id.btn_shit_status);
			convertView.setTag(holder);
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}
		ShitBean shitbean = shitList.get(position);
		// title must be non-null. A title longer than 24 characters is cut to its first 24 plus
		// "…", so a 30-character title shows characters 0 to 23 and the ellipsis, 25 characters in
		// all.
		if (!shitbean.title.equals("") && shitbean.title.length() > 24) {
			holder.tv_shit_title.setText(shitbean.title.subSequence(0, 24) + "…");
		} else {
			holder.tv_shit_title.setText(shitbean.title);
		}
		holder.tv_shit_nickname.setText(shitbean.nickname);
		holder.tv_shit_create_time.setText(ToolUtils.TimeToDate(shitbean.create_time));
		// Status "1" shows the pinned label. Any other value makes the button INVISIBLE, which
		// keeps its space. The VISIBLE call is needed to restore the label on a recycled row.
		if (shitbean.status.equals("1")) {
			holder.btn_shit_status.setVisibility(View.VISIBLE);
			holder.btn_shit_status.setText("置顶");
		} else {
			holder.btn_shit_status.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_shit_title;
		public TextView tv_shit_nickname;
		public TextView tv_shit_create_time;
		public TextView btn_shit_status;
	}
	
}
