/*
 * Feeds a list view with story rows: bindData supplies the list, and getView inflates or recycles
 * a row, fills its text views from one StopStoryBean and passes the cover image URL to the shared
 * ImageLoader singleton. The constructor configures that loader before any row can ask for an
 * image, so the adapter must be built before the first getView.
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
import com.example.lbquitsmoke.net.msg.user.bean.StopStoryBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class StopStoryAdapter extends BaseAdapter {
	
	private Context context;
	//列表数据，每一项为一个故事对象
	private ArrayList<StopStoryBean> stopStoryList;
	
	
	private LruCache<String, Bitmap> lruCache;
	private static String IMAGEHOME;
	
	
	//初始化适配器的
	public StopStoryAdapter(Context context){
		this.context=context;
		lruCache=ImageCache.GetLruCache(context);
		// Sets up the global ImageLoader from this context; every displayImage call in getView
		// relies on this having run.
		configImageLoader(context);
	}
	//绑定数据
	public void bindData(ArrayList<StopStoryBean> stopStoryList){
		// Keeps the caller's list object itself, so getCount and getView read it live; it must be
		// set before the list view first calls getCount, which dereferences it.
		this.stopStoryList = stopStoryList;
	}
	
	//复写adapter的getCount方法
	@Override
	public int getCount() {
		return stopStoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return stopStoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	//将布局与数据绑定
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		ViewHolder holder;
		// A null view means there is nothing to recycle: the row is inflated once and its child
		// views are cached in a ViewHolder stored as the tag, so recycled rows skip the
		// findViewById lookups.
		if (view==null) {
			
			holder = new ViewHolder();
			//加载item布局，之后通过ViewHolder复用
			view=LayoutInflater.from(context).inflate(R.layout.item_interact_story, null);
			
			holder.tv_story_title = (TextView) view.findViewById(R.id.tv_story_title);  //标题
			holder.tv_story_nickname= (TextView) view.findViewById(R.id.tv_story_nickname);  //昵称
			holder.tv_story_time= (TextView) view.findViewById(R.id.tv_story_time);  //日期
			holder.tv_story_read= (TextView) view.findViewById(R.id.tv_story_read);  //多少人看了
			holder.tv_story_like = (TextView) view.findViewById(R.id.tv_story_like); 
			holder.tv_story_share = (TextView) view.findViewById(R.id.tv_story_share); 
			
			holder.img_story_page= (ImageView) view.findViewById(R.id.img_story_page);
			view.setTag(holder);
			
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		StopStoryBean stopStoryBean = stopStoryList.get(position);
		//标题
		if (stopStoryBean.title.length()>24) {
			// Titles longer than 24 characters are cut to 24 plus an ellipsis, so a 30-character
			// title shows 25 characters; a title of exactly 24 shows unchanged.
			holder.tv_story_title.setText(stopStoryBean.title.subSequence(0, 24)+"…");
		} else {
			holder.tv_story_title.setText(stopStoryBean.title);
		}
		
		holder.tv_story_nickname.setText(stopStoryBean.nickName);
		//时间
		holder.tv_story_time.setText(stopStoryBean.createTime);
		
		//多少次浏览
		if (stopStoryBean.readerNum.length()>4) {
			// The string's length is tested, not its value: a five-digit count such as "12345"
			// shows "9999+", while "9999" shows as is; readerNum must be non-null.
			holder.tv_story_read.setText("9999+ 次浏览");
		} else {
			holder.tv_story_read.setText(stopStoryBean.readerNum+" 次浏览");
		}
		
		holder.tv_story_like.setText(stopStoryBean.praiseNum+" 喜欢");
		holder.tv_story_share.setText(stopStoryBean.shareNum+" 分享");
		
		//有图片地址时显示图片，否则隐藏
		holder.img_story_page.setTag(stopStoryBean.imgUrl);
		// Visibility is set in both branches because a recycled row may still be GONE from an
		// earlier item; imgUrl must be non-null for equals to be called.
		if (!stopStoryBean.imgUrl.equals("")) {
			holder.img_story_page.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(stopStoryBean.imgUrl, holder.img_story_page);
		} else {
			holder.img_story_page.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	  /**
	   * Holds one row's child views so that a recycled row reuses them.
	   */
	  private class ViewHolder{
		  public	TextView tv_story_title;
		  public	TextView tv_story_nickname;
		  public	TextView tv_story_time;
		  public	TextView tv_story_read;
		  public	TextView tv_story_like;
		  public	TextView tv_story_share;
		  public	ImageView img_story_page;

	    }
	  
	  
		private void configImageLoader(Context context) {
			// While loading, a row shows a stub drawable, another for an empty URI and a third on
			// failure; images are cached both in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon_stub)
					.showImageForEmptyUri(R.drawable.icon_empty)
					.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
					.cacheOnDisc(true).build();
			// LIFO order loads the most recently requested images first, which are the rows just
			// scrolled into view; disk files are named by the MD5 of the URL, and only one size
			// per URL is kept in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.defaultDisplayImageOptions(options)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
    
}
