/*
 * Shows one row per reply with the nickname, a formatted time, the content and an avatar. Replies
 * arrive through bindData, which must run before the list is attached because getCount reads the
 * list unchecked. Avatars go through the Universal Image Loader singleton, which the constructor
 * configures. A reply without an image URL falls back to the saved user's photo or, if that is
 * also empty, to a rounded default cover set as the background, the same way the friend ranking
 * adapter handles avatars.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class ShitReplayAdapter extends BaseAdapter{
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	private ArrayList<ShitReplayBean> shitReplayList;
	public ShitReplayAdapter(Context context) {
		mContext = context;
		mMemoryCache = ImageCache.GetLruCache(context);
    	// The global ImageLoader has to be initialized before getView calls displayImage.
    	configImageLoader(context);
	}
	public void bindData(ArrayList<ShitReplayBean> shitReplayList) {
		this.shitReplayList = shitReplayList;
	}
	@Override
	public int getCount() {
		// Throws NullPointerException until bindData has been called.
		return shitReplayList.size();
	}
	@Override
	public Object getItem(int position) {
		return shitReplayList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row slot and not the reply.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the holder tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_interact_shitreplay, null);
			holder.img_shitrep_photo = (ImageView) convertView.findViewById(R.id.img_shitrep_photo);
			holder.tv_shitrep_nickname = (TextView) convertView.findViewById(R.id.tv_shitrep_nickname);
			holder.tv_shitrep_time = (TextView) convertView.findViewById(R.id.tv_shitrep_time);
			holder.tv_shitrep_content = (TextView) convertView.findViewById(R.id.tv_shitrep_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ShitReplayBean replaybean = shitReplayList.get(position);
		holder.tv_shitrep_nickname.setText(replaybean.nickname);
    	// create_time is formatted by ToolUtils.TimeToDate before display.
    	holder.tv_shitrep_time.setText(ToolUtils.TimeToDate(replaybean.create_time));
    	holder.tv_shitrep_content.setText(replaybean.content);
		holder.img_shitrep_photo.setTag(replaybean.img_url);
		// img_url must be non-null for equals. There are three cases: a non-empty URL loads
		// directly, an empty one uses the saved user's photo, and if that is empty too the local
		// default cover is used.
		if (!replaybean.img_url.equals("")) {
        	ImageLoader.getInstance().displayImage(replaybean.img_url, holder.img_shitrep_photo);
		} else {
			if (SaveUserInfo.getPhotoImageCreate(mContext).equals("")) {
				BitmapDrawable bdmap = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.defaultcovers);
				Bitmap bitmap = bdmap.getBitmap();
				// The cover bitmap is rounded with radius 10 and wrapped in a new drawable each
				// time such a row is bound.
				BitmapDrawable bitmapDrawable = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
				// a recycled row may still show the avatar it loaded before
				ImageLoader.getInstance().cancelDisplayTask(holder.img_shitrep_photo);
				// The default is drawn as the background, so the foreground image is cleared
				// first; otherwise it would cover the background.
				holder.img_shitrep_photo.setImageDrawable(null);
				holder.img_shitrep_photo.setBackgroundDrawable(bitmapDrawable);
			} else {
				// The check above reads getPhotoImageCreate, but the image loaded here comes from
				// getPhotoImage.
				ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(mContext), holder.img_shitrep_photo);
			}
		}
		return convertView;
	}
	private class ViewHolder {
		public ImageView img_shitrep_photo;
		public TextView tv_shitrep_nickname;
		public TextView tv_shitrep_time;
		public TextView tv_shitrep_content;
	}
    /**
     * Sets stub, empty-URI and error images with memory and disc caching, then builds a loader
     * config and initializes the singleton with it.
     */
    private void configImageLoader(Context context) {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .showStubImage(R.drawable.icon_stub)        //设置图片下载期间显示的图片
	            .showImageForEmptyUri(R.drawable.icon_empty)  //设置图片Uri为空或是错误的时候显示的图片
	            .showImageOnFail(R.drawable.icon_error)       //设置图片加载或解码过程中发生错误显示的图片               
	            .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
	            .cacheOnDisc(true)                          //设置下载的图片是否缓存在SD卡中
	            .build();                                   //创建配置过得DisplayImageOption对象


	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	            .defaultDisplayImageOptions(options)
	            .threadPriority(Thread.NORM_PRIORITY - 2)
	            .denyCacheImageMultipleSizesInMemory()
	            .discCacheFileNameGenerator(new Md5FileNameGenerator())
	            .tasksProcessingOrder(QueueProcessingType.LIFO)
	            .build();

        ImageLoader.getInstance().init(config);    
    }
}
