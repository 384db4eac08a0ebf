/*
 * Feeds a list view with one row per friend in a ranking, filling the nickname, two smoke
 * counters, an optional distance, a badge for the first three positions and an avatar. The list
 * and an image host string arrive through bindData, which must run before the adapter is attached,
 * since getCount reads the list directly. Rows are recycled through a ViewHolder kept as the view
 * tag, so getView has to set or reset every view it touches. Avatars load through the Universal
 * Image Loader singleton, which the constructor configures before any row is drawn.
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
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.msg.user.bean.FriendPKBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class FriendPKAdapter extends BaseAdapter{
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Static, so every instance shares one value and each bindData call overwrites it for all of
	 * them.
	 */
	private static String IMAGEHOME;
	private ArrayList<FriendPKBean> friendPkList;
	public FriendPKAdapter(Context context) {
		mContext = context;
		mMemoryCache = ImageCache.GetLruCache(context);
    	// The global ImageLoader must be initialized here, before getView calls displayImage on
    	// it.
    	configImageLoader(context);
	}
	public void bindData(ArrayList<FriendPKBean> friendPkList, String imgUrlHost) {
		this.friendPkList = friendPkList;
		IMAGEHOME = imgUrlHost;
	}
	@Override
	public int getCount() {
		// The list field starts null, so this throws NullPointerException until bindData has been
		// called.
		return friendPkList.size();
	}
	@Override
	public Object getItem(int position) {
		return friendPkList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row slot and not the friend.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, a new one is inflated and its child views are cached in a
		// ViewHolder tag, so later reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend_pk, null);
			holder.img_pk_photo = (CircularImage) convertView.findViewById(R.id.img_pk_photo);
			holder.tv_pk_nickname = (TextView) convertView.findViewById(R.id.tv_pk_nickname);
			holder.smoke_not_day = (TextView) convertView.findViewById(R.id.smoke_not_day);
			holder.smoke_not_count = (TextView) convertView.findViewById(R.id.smoke_not_count);
			holder.btn_user_grade = (ImageView) convertView.findViewById(R.id.btn_user_grade);
			holder.friend_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FriendPKBean friendpk = friendPkList.get(position);
		if (null != friendpk && !friendpk.equals("")) {
			holder.tv_pk_nickname.setText(friendpk.nickname);
			holder.smoke_not_day.setText(friendpk.smoke_not_day);
			holder.smoke_not_count.setText(friendpk.smoke_not_count);
			// GONE hides a distance a recycled row may still hold from another friend, and the
			// other branch makes it visible again.
			if (friendpk.distance == null) {
				holder.friend_distance.setVisibility(View.GONE);
			} else {
				holder.friend_distance.setVisibility(View.VISIBLE);
				holder.friend_distance.setText(friendpk.distance);
			}
			holder.btn_user_grade.setTag(position);
			// a recycled row may have had its rank badge hidden
			holder.btn_user_grade.setVisibility(View.VISIBLE);
			// Positions 0, 1 and 2 get the first, second and third place images. From position 3
			// on the badge is INVISIBLE, which keeps its space, so position 5 shows no badge but
			// its nickname lines up with the top rows.
			if (position == 0) {
				holder.btn_user_grade.setImageResource(R.drawable.pk_one);
			} else if (position == 1) {
				holder.btn_user_grade.setImageResource(R.drawable.pk_two);
			} else if (position == 2) {
				holder.btn_user_grade.setImageResource(R.drawable.pk_three);
			} else {
				holder.btn_user_grade.setVisibility(View.INVISIBLE);
			}


        	holder.img_pk_photo.setTag(friendpk.img_url);
        	// img_url must be non-null for equals. A non-empty URL is loaded directly. An empty
        	// one falls back to the saved user's photo, or to a local default cover when that is
        	// empty too.
        	if (!friendpk.img_url.equals("")) {
        		ImageLoader.getInstance().displayImage(friendpk.img_url, holder.img_pk_photo);
        	} else {
        		if (SaveUserInfo.getPhotoImageCreate(mContext).equals("")) {
        			// The default cover is decoded from resources on each such bind, and its
        			// bitmap is rounded with radius 10 before it is wrapped in a new drawable.
        			BitmapDrawable bdmap = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.defaultcovers);
        			Bitmap bitmap = bdmap.getBitmap();
        			BitmapDrawable bitmapDrawable = new BitmapDrawable(ToolUtils.toRoundCorner(bitmap, 10));
        			// a recycled row may still show the avatar it loaded before
        			ImageLoader.getInstance().cancelDisplayTask(holder.img_pk_photo);
        			// The default goes in as the background, so the foreground image is cleared
        			// first; otherwise it would still cover the background.
        			holder.img_pk_photo.setImageDrawable(null);
        			holder.img_pk_photo.setBackgroundDrawable(bitmapDrawable);
        		} else {
        			// The emptiness check uses getPhotoImageCreate, but the image loaded here
        			// comes from getPhotoImage.
        			ImageLoader.getInstance().displayImage(SaveUserInfo.getPhotoImage(mContext), holder.img_pk_photo);
        		}
        	}
		}
		return convertView;
	}
	private class ViewHolder {
		public TextView tv_pk_nickname;
		public CircularImage img_pk_photo;
		public TextView smoke_not_day;
		public TextView smoke_not_count;
		public ImageView btn_user_grade;
		public TextView friend_distance;
	}
    /**
     * Display options set stub, empty-URI and error images and enable memory and disc caching. The
     * loader config keeps one cached size per image in memory, names disc files by MD5 and
     * processes tasks last-in-first-out. The result then initializes the singleton.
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
