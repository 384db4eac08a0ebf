/*
 * Lays out three children in a column (header, content, footer) and shifts all of them by the
 * current pull distance. dispatchTouchEvent turns finger moves into pullDownY or pullUpY while the
 * content sits at its top or bottom. The same moves drive a small state machine that sets the
 * header and footer texts and icons. Releasing past the header or footer height calls the
 * listener, and hide and stepBack then spring the column back through repeated handler posts. The
 * column returns either to zero or, while work runs, to the header or footer height.
 */
package com.example.lbquitsmoke.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lbquitsmoke.R;

/**
 * 下拉刷新、上拉加载的外层布局：包住一个列表（或其它可滚动的 View）。
 * 头部是 refresh_head，尾部是 load_more；布局里可以 include 它们（id head_view / loadmore_view），
 * 没有的话这里自己加上。列表到顶后下拉超过头部高度、松手：onRefresh；到底后上拉超过尾部高度、松手：
 * onLoadMore。数据回来后调用 refreshFinish / loadmoreFinish（0 成功，其它失败），显示结果后收起。
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * This is the result code for refreshFinish and loadmoreFinish, and it is unrelated to the
	 * state values below.
	 */
	private static final int	SUCCEED				= 0;

	/**
	 * INIT and DONE show the idle prompts. The RELEASE states are reached by pulling past the
	 * header or footer height. REFRESHING and LOADING last until the matching finish call.
	 */
	private static final int	INIT				= 0;
	private static final int	RELEASE_TO_REFRESH	= 1;
	private static final int	REFRESHING			= 2;
	private static final int	RELEASE_TO_LOAD		= 3;
	private static final int	LOADING				= 4;
	private static final int	DONE				= 5;

	private int					state				= INIT;
	private OnRefreshListener	mListener;

	/**
	 * contentView is the first child that is neither header nor footer. When it is null, nothing
	 * can be pulled.
	 */
	private View				headView, contentView, loadmoreView;
	private ImageView			pullView, refreshingView, refreshStateImageView;
	private TextView			refreshStateTextView;
	private ImageView			pullUpView, loadingView, loadStateImageView;
	private TextView			loadStateTextView;
	private Animation			rotateAnimation, refreshingAnimation;

	/** 下拉（正）与上拉（负）的距离 */
	private float				pullDownY, pullUpY;
	/**
	 * This is the finger's y at the previous event, so each move adds only its own delta.
	 */
	private float				lastY;
	/** 多点触控时跳过一次移动 */
	private int					events;
	/** 手指移动与拉动距离之比，拉得越远越难拉 */
	private float				radio				= 2;
	/** 已拉动时，子 View 收到取消，不再当作点击 */
	private boolean				pulled;

	/**
	 * This main-looper handler runs the spring-back steps and the delayed finish.
	 */
	private final Handler		handler				= new Handler(Looper.getMainLooper());
	/**
	 * It is a single Runnable instance, so removeCallbacks can cancel a spring-back already
	 * running.
	 */
	private final Runnable		backStep			= new Runnable() {
														@Override
														public void run() {
															stepBack();
														}
													};

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Header and footer are found by id. Of the remaining children, only the first becomes
		// contentView.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() == R.id.head_view) {
				headView = child;
			} else if (child.getId() == R.id.loadmore_view) {
				loadmoreView = child;
			} else if (contentView == null) {
				contentView = child;
			}
		}
		if (headView == null) {
			headView = inflater.inflate(R.layout.refresh_head, this, false);
			// Index 0 puts the header first, while the footer is appended at the end.
			addView(headView, 0);
		}
		if (loadmoreView == null) {
			loadmoreView = inflater.inflate(R.layout.load_more, this, false);
			addView(loadmoreView);
		}
		pullView = (ImageView) headView.findViewById(R.id.pull_icon);
		refreshingView = (ImageView) headView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) headView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) headView.findViewById(R.id.state_iv);
		pullUpView = (ImageView) loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = (ImageView) loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		// This sets both header and footer to their idle prompts before any touch arrives.
		changeState(INIT);
	}

	/** 刷新结束：result 为 0 成功，其它失败，结果显示一秒后收起头部 */
	public void refreshFinish(int result) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (result == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finishLater();
	}

	/** 加载结束：result 为 0 成功，其它失败，结果显示一秒后收起尾部 */
	public void loadmoreFinish(int result) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (result == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		finishLater();
	}

	private void finishLater() {
		// While the header or footer is still pulled out, the result stays visible for one second
		// before DONE and the spring-back. If nothing is pulled out, both happen at once.
		if (pullDownY > 0 || pullUpY < 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, 1000);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void changeState(int to) {
		state = to;
		// Each pull state touches only the views it changes. INIT and DONE fully reset header and
		// footer, which the other states rely on.
		switch (state) {
		case INIT:
		case DONE:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	private float refreshDist() {
		// The pull thresholds are the header and footer heights from the last measure, so they are
		// 0 before the first measure.
		return headView.getMeasuredHeight();
	}

	private float loadmoreDist() {
		return loadmoreView.getMeasuredHeight();
	}

	/** 列表已到顶 */
	private boolean canPullDown() {
		if (contentView instanceof AbsListView) {
			AbsListView list = (AbsListView) contentView;
			// An empty list counts as both at the top and at the bottom, so it can be pulled
			// either way.
			if (list.getCount() == 0) {
				return true;
			}
			// The first row must be position 0 and not scrolled above the top padding. A row
			// partly hidden at the top means the list can still scroll.
			return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		// For other views, being unable to scroll up (-1) means the view is at its top. Without
		// content, nothing can be pulled.
		return contentView != null && !contentView.canScrollVertically(-1);
	}

	/** 列表已到底 */
	private boolean canPullUp() {
		if (contentView instanceof AbsListView) {
			AbsListView list = (AbsListView) contentView;
			if (list.getCount() == 0) {
				return true;
			}
			int last = list.getChildCount() - 1;
			// This mirrors canPullDown: the last item must be visible and its bottom must lie
			// within the padded height.
			return list.getLastVisiblePosition() == list.getCount() - 1 && last >= 0
				&& list.getChildAt(last).getBottom() <= list.getMeasuredHeight() - list.getPaddingBottom();
		}
		return contentView != null && !contentView.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any spring-back, so the finger takes over the column where it is.
			handler.removeCallbacks(backStep);
			lastY = ev.getY();
			events = 0;
			pulled = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A second finger going down or up makes getY jump. The -1 makes the next move skip
			// its delta and only update lastY.
			events = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (events == 0) {
				// dy is positive when the finger moves down. It is divided by radio, so pulling
				// feels heavier the further it goes.
				float dy = (ev.getY() - lastY) / radio;
				// A pull down continues while pullDownY is above 0. Starting one needs no upward
				// pull, downward motion, no load running and the content at its top. The clamp
				// keeps pullDownY between 0 and the layout height, so moving back up stops at 0.
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && canPullDown())) {
					pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy));
				} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && canPullUp())) {
					pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy));
				}
			} else {
				events = 0;
			}
			lastY = ev.getY();
			// The floor of 1 avoids dividing by zero before the first measure.
			float height = Math.max(1, getMeasuredHeight());
			// radio is 2 at rest and grows with the total pull. At half the height, tan(pi/4) is
			// 1, so radio is 4 and a 40 pixel finger move adds 10. Near the full height, radio
			// grows without bound.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / height * (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0) {
				// pulled stays true for the rest of the gesture, even after the pull returns to 0.
				pulled = true;
				requestLayout();
			}
			if (pullDownY > 0 && state != REFRESHING) {
				// Crossing the header height switches between INIT and RELEASE_TO_REFRESH in both
				// directions. DONE counts as idle, so a new pull works right after a finish.
				if (pullDownY <= refreshDist() && state == RELEASE_TO_REFRESH) {
					changeState(INIT);
				} else if (pullDownY > refreshDist() && (state == INIT || state == DONE)) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0 && state != LOADING) {
				if (-pullUpY <= loadmoreDist() && state == RELEASE_TO_LOAD) {
					changeState(INIT);
				} else if (-pullUpY > loadmoreDist() && (state == INIT || state == DONE)) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the threshold starts work. The state changes before the listener
			// runs, so a listener that finishes at once still sees REFRESHING or LOADING.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// hide runs on every release, springing back to 0 or to the header or footer height.
			hide();
			break;
		}
		// ACTION_DOWN always reaches the children so they can begin a gesture. Once pulled, later
		// events reach them only as ACTION_CANCEL copies. The copy is recycled, and the original
		// event is left untouched.
		if (pulled && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			// 拉动中：子 View 只收到取消，列表不滚动也不当作点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		// Returning true keeps this layout receiving the whole gesture.
		return true;
	}

	/** 回弹：刷新/加载中停在头部/尾部高度，否则回到 0 */
	private void hide() {
		// Removing any pending step first ensures only one spring-back chain runs.
		handler.removeCallbacks(backStep);
		handler.post(backStep);
	}

	private void stepBack() {
		// The step grows with the distance, like radio does: about 8 pixels near rest and 13 at
		// half the height.
		float step = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
			* (pullDownY + Math.abs(pullUpY))));
		boolean more = false;
		if (pullDownY > 0) {
			// While refreshing, the header stays fully visible; otherwise it returns to 0. With a
			// target of 100 and pullDownY at 105, any step above 5 would pass 100, so pullDownY is
			// set to 100 and the chain stops.
			float target = state == REFRESHING ? refreshDist() : 0;
			pullDownY = pullDownY - step <= target ? target : pullDownY - step;
			more = pullDownY > target;
		} else if (pullUpY < 0) {
			float target = state == LOADING ? -loadmoreDist() : 0;
			pullUpY = pullUpY + step >= target ? target : pullUpY + step;
			more = pullUpY < target;
		}
		// Once back at rest with no work running, the prompts return to INIT, which also clears
		// DONE.
		if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
			if (state != INIT) {
				changeState(INIT);
			}
		}
		requestLayout();
		if (more) {
			// Each step is rescheduled 5 ms later until the target is reached.
			handler.postDelayed(backStep, 5);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The content gets the parent's size. Header and footer are measured with unbounded
			// height, so their natural height is known and serves as the pull threshold.
			if (child == contentView) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			} else {
				measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only one of the two distances is nonzero at a time. The offset is therefore positive for
		// a pull down and negative for a pull up.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		// The header sits just above the content's top and slides into view as the offset grows.
		// The footer sits just below the content's bottom.
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		int contentBottom = offset;
		if (contentView != null) {
			contentView.layout(0, offset, width, offset + contentView.getMeasuredHeight());
			contentBottom = offset + contentView.getMeasuredHeight();
		}
		loadmoreView.layout(0, contentBottom, width, contentBottom + loadmoreView.getMeasuredHeight());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This drops pending spring-back steps and any delayed finish, so none of them runs on a
		// detached view.
		handler.removeCallbacksAndMessages(null);
	}
}
