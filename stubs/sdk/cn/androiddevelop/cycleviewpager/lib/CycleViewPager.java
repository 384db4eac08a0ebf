// Stand-in for the CycleViewPager library: an android.app.Fragment paging the given ImageViews in a ViewPager built in code, with cycling, a timer and a row of dots.
package cn.androiddevelop.cycleviewpager.lib;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.stevenhu.android.viewpager.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends Fragment {
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener listener;
	private boolean cycle, wheel;
	private int time = 5000;
	private int indicatorGravity = Gravity.BOTTOM | Gravity.RIGHT;
	private ViewPager pager;
	private LinearLayout indicator;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override public int getCount() { return views.size(); }
		@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
		@Override public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v;
		}
		@Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
	};

	private final Runnable tick = new Runnable() {
		@Override public void run() {
			if (pager == null || views.size() < 2) return;
			pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size(), true);
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		pager = new ViewPager(getActivity());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageSelected(int position) { selected(position); }
		});
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(getActivity());
		root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, indicatorGravity));
		show();
		return root;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(tick);
		pager.setAdapter(null);
		pager = null;
		indicator = null;
		super.onDestroyView();
	}

	/** With cycle on, views holds a copy of the last item first and a copy of the first item last. */
	public void setCycle(boolean cycle) { this.cycle = cycle; }

	public boolean isCycle() { return cycle; }

	/** A tap passes the pager position, so with cycle on position 1 is infos.get(0). */
	public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
		this.views = views;
		this.infos = infos;
		this.listener = listener;
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(v -> {
				if (this.listener != null) this.listener.onImageClick(this.infos.get(realIndex(position)), position, v);
			});
		}
		show();
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		restartTimer();
	}

	public void setTime(int time) {
		this.time = time;
		restartTimer();
	}

	public void setIndicatorCenter() {
		indicatorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		if (indicator == null) return;
		((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity = indicatorGravity;
		indicator.requestLayout();
	}

	private void show() {
		if (pager == null || views.isEmpty()) return;
		pager.setAdapter(adapter);
		indicator.removeAllViews();
		int dot = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < (cycle ? views.size() - 2 : views.size()); i++) {
			View v = new View(getActivity());
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			v.setBackground(d);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.setMargins(dot / 2, dot, dot / 2, dot);
			indicator.addView(v, lp);
		}
		int first = cycle ? 1 : 0;
		pager.setCurrentItem(first, false);
		selected(first);
		restartTimer();
	}

	private int realIndex(int position) {
		if (!cycle) return position;
		if (position == 0) return views.size() - 3;
		if (position == views.size() - 1) return 0;
		return position - 1;
	}

	private void selected(int position) {
		if (pager == null) return;
		if (cycle && (position == 0 || position == views.size() - 1)) {
			// landed on a copy: jump to the item it copies
			final int target = position == 0 ? views.size() - 2 : 1;
			handler.post(() -> { if (pager != null) pager.setCurrentItem(target, false); });
			return;
		}
		int current = realIndex(position);
		for (int i = 0; i < indicator.getChildCount(); i++)
			((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
	}

	private void restartTimer() {
		handler.removeCallbacks(tick);
		if (wheel && pager != null && views.size() > 1) handler.postDelayed(tick, time);
	}
}
