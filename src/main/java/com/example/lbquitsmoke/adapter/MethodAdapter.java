/*
 * Feeds a list of quit-smoking methods to a list view, one row per MethodBean with its title,
 * content and an optional picture. The caller hands over the list and the server prefix through
 * bindData, and getView then reuses row views through a ViewHolder. For rows that carry a picture
 * address, getView starts an ImageCache load. The LruCache comes from ImageCache.GetLruCache, so
 * loaded pictures are shared with every other caller of that method.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.bean.MethodBean;

import java.util.ArrayList;

/**
 * 戒烟方法列表：标题、内容和图片。图片地址是相对地址，bindData 传入的前缀（服务器地址）加在前面；
 * bindData 必须在列表取行之前调用。
 */
public class MethodAdapter extends BaseAdapter {
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	private ArrayList<MethodBean> methodList;
	private String imgPath;

	public MethodAdapter(Context context) {
		mContext = context;
		// The cache is fetched once here and passed to every ImageCache load that getView starts.
		mMemoryCache = ImageCache.GetLruCache(context);
	}

	public void bindData(ArrayList<MethodBean> methodList, String imgPath) {
		this.methodList = methodList;
		this.imgPath = imgPath;
	}

	@Override
	public int getCount() {
		return methodList.size();
	}

	@Override
	public Object getItem(int position) {
		return methodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids change whenever bindData hands over a
		// different list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is either a recycled row or null. Only a fresh row is inflated and gets a
		// ViewHolder stored in its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interact_method, null);
			holder.img_story = (ImageView) convertView.findViewById(R.id.img_story);
			holder.tv_story = (TextView) convertView.findViewById(R.id.tv_story);
			holder.tv_story_content = (TextView) convertView.findViewById(R.id.tv_story_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MethodBean bean = methodList.get(position);
		holder.tv_story.setText(bean.title);
		holder.tv_story_content.setText(bean.content);
		// 有图片地址时显示图片，否则隐藏；复用的行两种情况都要设置
		if (bean.img_url != null && !bean.img_url.equals("")) {
			String url = imgPath + bean.img_url;
			holder.img_story.setVisibility(View.VISIBLE);
			// Clearing the drawable stops a recycled row from showing the previous item's picture
			// while the new one loads.
			holder.img_story.setImageDrawable(null);
			// The tag marks which address this ImageView now waits for. ImageCache sets its
			// downloaded bitmap only if the tag still equals url, so a row scrolled to another
			// item ignores a late reply.
			holder.img_story.setTag(url);
			// The bitmap is scaled to exactly 160 by 100 pixels. The created object is not kept,
			// because its constructor starts all the work.
			new ImageCache(mContext, mMemoryCache, holder.img_story, url, "MethodImage", 160, 100);
		} else {
			holder.img_story.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView img_story;
		public TextView tv_story;
		public TextView tv_story_content;
	}
}
