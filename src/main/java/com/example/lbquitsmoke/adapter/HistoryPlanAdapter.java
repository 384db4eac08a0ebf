/*
 * Lists past plans, one row each, labelled by plan type and showing the start time, target and
 * outcome. bindData hands over the list, and getCount reads it without a null check, so binding
 * must happen before the adapter is attached. Type "1" rows show a target in months and a reached
 * or not-reached flag drawn from two colour resources. Type "2" rows show a cigarette-count target
 * and a percentage rate in black.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.net.msg.user.bean.HistoryPlanBean;

import java.util.ArrayList;

public class HistoryPlanAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HistoryPlanBean> historyPlanList;
	public HistoryPlanAdapter(Context context) {
		mContext = context;
	}
	public void bindData(ArrayList<HistoryPlanBean> historyPlanList) {
		this.historyPlanList = historyPlanList;
	}
	@Override
	public int getCount() {
		// Throws NullPointerException until bindData has supplied a list.
		return historyPlanList.size();
	}
	@Override
	public Object getItem(int position) {
		return historyPlanList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
        // A new row is inflated only when no recycled view is offered; its child views are cached
        // in the holder tag.
        if (convertView == null) {  
        	holder = new ViewHolder();  
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_history_plan, null);
			holder.tv_smoke_type = (TextView) convertView.findViewById(R.id.tv_smoke_type);
			holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.tv_quit_smoke_months = (TextView) convertView.findViewById(R.id.tv_quit_smoke_months);
			holder.tv_reach_target_flag = (TextView) convertView.findViewById(R.id.tv_reach_target_flag);
			convertView.setTag(holder);
        } else {  
        	holder = (ViewHolder) convertView.getTag();  
        }
        HistoryPlanBean bean = historyPlanList.get(position);
        // If smoke_type is neither "1" nor "2", none of the row's views are updated, so a recycled
        // row keeps the previous plan's text. smoke_type must be non-null for equals.
        if (null != bean && !bean.equals("")) {
        	if (bean.smoke_type.equals("1")) {//戒烟
        		holder.tv_smoke_type.setText("戒烟模式");
        		holder.tv_start_time.setText(bean.start_time);
        		holder.tv_quit_smoke_months.setText("目标：" + bean.quit_smoke_months + "个月");
        		// Flag "0" means reached and "1" means not reached. Both branches set the colour
        		// because a recycled row may carry the other one. Any other flag leaves the old
        		// text and colour in place.
        		if (bean.reach_target_flag.equals("0")) {//已戒掉
        			holder.tv_reach_target_flag.setText("已达成目标");
        			holder.tv_reach_target_flag.setTextColor(mContext.getResources().getColor(R.color.history_plan_luse));
        		} else if (bean.reach_target_flag.equals("1")) {//未戒掉
        			holder.tv_reach_target_flag.setText("未达成目标");
        			holder.tv_reach_target_flag.setTextColor(mContext.getResources().getColor(R.color.history_plan_red));
        		}
        	} else if (bean.smoke_type.equals("2")) {//控烟
        		holder.tv_smoke_type.setText("控烟模式");
        		holder.tv_start_time.setText(bean.start_time);
        		// For example, a target_smoke_num of 10 reads as the target prefix, then 10, then
        		// the count suffix.
        		holder.tv_quit_smoke_months.setText("目标：" + bean.target_smoke_num + "支内");
        		holder.tv_reach_target_flag.setText("达标：" + bean.reach_target_rate + "%");
        		// Black is set explicitly because a recycled row may still hold a colour from a
        		// quit-mode row.
        		holder.tv_reach_target_flag.setTextColor(mContext.getResources().getColor(android.R.color.black));
        	}
        }
		return convertView;
	}

	private Object getResources() {
		return null;
	}

	private class ViewHolder {
		public TextView tv_smoke_type;
		public TextView tv_start_time;
		public TextView tv_quit_smoke_months;
		public TextView tv_reach_target_flag;
	}
	
}
