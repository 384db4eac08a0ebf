/*
 * Shows one row per message with the sender's nickname, a formatted time, the content and a
 * circular avatar. bindData supplies the list, and getCount and getView read it without a null
 * check, so binding must come first. An avatar with a URL is loaded through ImageCache using the
 * LruCache fetched in the constructor. An empty URL gets a local picture with its corners rounded
 * to radius 10.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.bean.MessageBean;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	private ArrayList<MessageBean> messageList;
	public MessageAdapter(Context context) {
		mContext = context;
		// This one cache instance is passed to every ImageCache load in getView, so all of this
		// adapter's rows use it.
		mMemoryCache = ImageCache.GetLruCache(context);
	}
	public void bindData(ArrayList<MessageBean> messageList) {
		this.messageList = messageList;
	}
	@Override
	public int getCount() {
		// Throws NullPointerException until bindData has been called.
		return messageList.size();
	}
	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only when there is no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mine_message, null);
			holder.img_message_photo = (CircularImage) convertView.findViewById(R.id.img_message_photo);
			holder.tv_message_nickname = (TextView) convertView.findViewById(R.id.tv_message_nickname);
			holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Neither the bean nor its fields are null-checked; imgUrl must be non-null for the equals
		// call below.
		final MessageBean messagebean = messageList.get(position);
		holder.tv_message_nickname.setText(messagebean.nickName);
    	// createTime goes through ToolUtils.TimeToDate before display rather than being shown raw.
    	holder.tv_message_time.setText(ToolUtils.TimeToDate(messagebean.createTime));
    	holder.tv_message_content.setText(messagebean.content);
    	
    	holder.img_message_photo.setTag(messagebean.imgUrl);
    	if (messagebean.imgUrl.equals("")) {
			BitmapDrawable bdmap = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.pic1);
			Bitmap bitmap = bdmap.getBitmap();
			// The resource bitmap is rounded with radius 10 and wrapped in a fresh drawable on
			// every bind of a row with no URL.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
			holder.img_message_photo.setBackgroundDrawable(bitmapDrawable);
    	} else {
    		// The new ImageCache is not kept, so everything for this avatar depends on its
    		// constructor, which gets the cache, the target view, the URL, a label string and an
    		// 80 by 80 size.
    		new ImageCache(mContext, mMemoryCache, holder.img_message_photo, messagebean.imgUrl, "OnTheWay", 80, 80);
    	}
    	
		return convertView;
	}
	private class ViewHolder {
		public CircularImage img_message_photo;
		public TextView tv_message_nickname;
		public TextView tv_message_time;
		public TextView tv_message_content;
	}
	
}
