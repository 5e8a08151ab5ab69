/*
 * Hosts a pull-down head, a Pullable content view and a pull-up footer, and moves them together by
 * the current pull distance so the head shows above the content or the footer below it.
 * dispatchTouchEvent turns finger movement into damped pullDownY or pullUpY, requests layout, and
 * steps a state machine from INIT to RELEASE_TO_REFRESH or RELEASE_TO_LOAD. On release it switches
 * to REFRESHING or LOADING and calls the listener. Callers then call refreshFinish or
 * loadmoreFinish, which show the result, set DONE and start moveBack. moveBack is a self-reposting
 * task that slides the pull back to zero, or holds it at the head or footer height while work is
 * running.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.listener.Pullable;

/**
 * 下拉刷新、上拉加载的布局。子View依次为：刷新头(refresh_head)、实现Pullable的内容View、加载更多(load_more)；
 * 布局里没有include头或尾时自动加上。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 初始状态
	public static final int INIT = 0;
	// 释放刷新
	public static final int RELEASE_TO_REFRESH = 1;
	// 正在刷新
	public static final int REFRESHING = 2;
	// 释放加载
	public static final int RELEASE_TO_LOAD = 3;
	// 正在加载
	public static final int LOADING = 4;
	// 操作完毕
	public static final int DONE = 5;
	// 刷新成功
	public static final int SUCCEED = 0;
	// 刷新失败
	public static final int FAIL = 1;

	/**
	 * One of INIT to DONE. It is read by touch handling, moveBack and the finish methods, and
	 * written only through changeState.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	// 按下Y坐标，上一个事件点Y坐标
	private float downY, lastY;
	// 下拉的距离（>=0）和上拉的距离（<=0）
	public float pullDownY = 0;
	private float pullUpY = 0;
	// 释放刷新、释放加载的距离
	private float refreshDist = 200;
	/**
	 * On the first initialized layout, onLayout replaces the 200 px defaults with the measured
	 * head and footer heights.
	 */
	private float loadmoreDist = 200;
	// 回滚速度
	public float MOVE_SPEED = 8;
	/**
	 * Set on the first initialized onLayout so the trigger distances are measured only once.
	 */
	private boolean isLayout = false;
	// 刷新过程中滑动操作
	private boolean isTouch = false;
	// 手指滑动距离与下拉头的滑动距离比，中间会随正切函数变化
	private float radio = 2;
	// 过滤多点触碰
	private int mEvents;
	// 这两个变量用来控制pull的方向，如果不加控制，当情况满足可上拉又可下拉时没法下拉
	private boolean canPullDown = true;
	/**
	 * Within a gesture, the flag for the side just pushed back to zero is cleared, so further
	 * movement in that direction goes to the other side instead of reopening it. Both are reset on
	 * each ACTION_DOWN and whenever neither side can move.
	 */
	private boolean canPullUp = true;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;

	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;

	/**
	 * The first child that implements Pullable; it is asked whether the content is at its top or
	 * bottom edge before a new pull starts.
	 */
	private View pullableView;
	private boolean initialized = false;

	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	/**
	 * Posted by hide and reposted by moveBack every 5 ms while any pull remains, which forms the
	 * roll-back animation; removing it stops the chain.
	 */
	private final Runnable mHideTask = new Runnable() {
		@Override
		public void run() {
			moveBack();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		initAnim();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim();
	}

	/**
	 * Both rotations pivot on the view centre: a 100 ms half turn held at its end for the arrow,
	 * and an endless 1.5 s full turn for the spinner.
	 */
	private void initAnim() {
		// 箭头翻转
		rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// 转圈
		refreshingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		refreshingAnimation.setDuration(1500);
		refreshingAnimation.setRepeatCount(Animation.INFINITE);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Head, footer and content are looked up only once inflation has finished. Until initView
		// runs, touch and layout behave as in a plain RelativeLayout.
		initView();
	}

	private void initView() {
		if (initialized) {
			return;
		}
		initialized = true;
		refreshView = findViewById(R.id.head_view);
		if (refreshView == null) {
			refreshView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
			// Inserted at index 0 so the head comes before the content in child order.
			addView(refreshView, 0);
		}
		loadmoreView = findViewById(R.id.loadmore_view);
		if (loadmoreView == null) {
			loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
			// Appended last, after the content.
			addView(loadmoreView);
		}
		// Runs after the head and footer are in place; only the first Pullable child is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
				break;
			}
		}
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		changeState(INIT);
	}

	private void hide() {
		// Removing the task before posting keeps a single roll-back chain running.
		removeCallbacks(mHideTask);
		post(mHideTask);
	}

	/** 回滚一步，直到回到刷新位置或初始位置 */
	private void moveBack() {
		// The step size grows with the pull: 8 px at rest, 13 px when the total pull is half the
		// height (tan of π/4 is 1), and much larger near full height. max(..., 1) avoids dividing
		// by zero before measurement.
		MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(getMeasuredHeight(), 1)
				* (pullDownY + Math.abs(pullUpY))));
		// While the user is not dragging, a running refresh or load holds the pull at exactly the
		// head or footer height and ends the chain there. If isTouch is set, the pull keeps
		// sliding back past that point.
		if (!isTouch) {
			if (state == REFRESHING && pullDownY <= refreshDist) {
				pullDownY = refreshDist;
				requestLayout();
				return;
			}
			if (state == LOADING && -pullUpY <= loadmoreDist) {
				pullUpY = -loadmoreDist;
				requestLayout();
				return;
			}
		}
		if (pullDownY > 0) {
			pullDownY -= MOVE_SPEED;
		} else if (pullUpY < 0) {
			pullUpY += MOVE_SPEED;
		}
		// Overshooting zero is clamped and the arrow animation is cleared. Unless work is in
		// progress, the head and footer return to their INIT texts.
		if (pullDownY < 0) {
			pullDownY = 0;
			pullView.clearAnimation();
			if (state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
		}
		if (pullUpY > 0) {
			pullUpY = 0;
			pullUpView.clearAnimation();
			if (state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
		}
		requestLayout();
		// Keeps stepping every 5 ms until both distances reach zero.
		if (pullDownY + Math.abs(pullUpY) != 0) {
			postDelayed(mHideTask, 5);
		}
	}

	/**
	 * 完成刷新操作，显示刷新结果。注意：刷新完成后一定要调用这个方法
	 *
	 * @param refreshResult PullToRefreshLayout.SUCCEED代表成功，PullToRefreshLayout.FAIL代表失败
	 */
	public void refreshFinish(int refreshResult) {
		// Ignored outside REFRESHING, so a late or repeated call does nothing.
		if (state != REFRESHING) {
			return;
		}
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText("刷新成功");
			refreshStateImageView.setImageResource(android.R.drawable.presence_online);
		} else {
			refreshStateTextView.setText("刷新失败");
			refreshStateImageView.setImageResource(android.R.drawable.presence_busy);
		}
		finishLater();
	}

	/**
	 * 加载完毕，显示加载结果。注意：加载完成后一定要调用这个方法
	 *
	 * @param refreshResult PullToRefreshLayout.SUCCEED代表成功，PullToRefreshLayout.FAIL代表失败
	 */
	public void loadmoreFinish(int refreshResult) {
		// Works like refreshFinish but for the footer, and is ignored unless the state is LOADING.
		if (state != LOADING) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText("加载成功");
			loadStateImageView.setImageResource(android.R.drawable.presence_online);
		} else {
			loadStateTextView.setText("加载失败");
			loadStateImageView.setImageResource(android.R.drawable.presence_busy);
		}
		finishLater();
	}

	/** 结果显示1秒后收起 */
	private void finishLater() {
		// If the head and footer are already back at zero, DONE and roll-back happen at once
		// instead of after the one-second display.
		if (pullDownY > 0 || pullUpY < 0) {
			postDelayed(new Runnable() {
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

	/**
	 * Sets state before updating views. DONE changes nothing visible, so the result text and icon
	 * stay until a later INIT.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		// INIT resets head and footer together: it hides the result icons and restores the arrows.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText("下拉刷新");
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText("上拉加载更多");
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText("释放立即刷新");
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			refreshingView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText("释放立即加载");
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			loadingView.setVisibility(View.VISIBLE);
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText("正在加载...");
			break;
		case DONE:
			break;
		}
	}

	/** 不限制上拉或下拉 */
	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}

	private boolean contentCanPullDown() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean contentCanPullUp() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!initialized) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any roll-back, so the finger picks up the head or footer where it
			// is. It also clears the multi-touch skip and the direction locks.
			downY = ev.getY();
			lastY = downY;
			removeCallbacks(mHideTask);
			mEvents = 0;
			releasePull();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next move after a pointer change only resets mEvents, so the jump in getY
			// between pointers is not added to the pull.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// Once the head is out, movement keeps adjusting it whatever the content's
				// position. A new pull needs the content at its top, the lock open, and no load
				// running.
				if (pullDownY > 0 || (contentCanPullDown() && canPullDown && state != LOADING)) {
					// 可以下拉，正在加载时不能下拉；对实际滑动距离做缩小，造成用力拉的感觉
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					// Dividing by radio damps the finger: with radio 4, a 40 px move shifts the
					// head 10 px. Pushing back past zero clamps the head and hands the rest of the
					// gesture to the pull-up side.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// Capped at the view height, which also keeps the tan argument in radio and
					// MOVE_SPEED at or below π/2.
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
					// Dragging during a refresh sets isTouch, so moveBack stops holding the head
					// at refreshDist until a release beyond the threshold.
					if (state == REFRESHING) {
						isTouch = true;
					}
				} else if (pullUpY < 0 || (contentCanPullUp() && canPullUp && state != REFRESHING)) {
					// 可以上拉，正在刷新时不能上拉
					pullUpY = pullUpY + (ev.getY() - lastY) / radio;
					// Mirrors the pull-down branch: pushing back past zero clamps the footer and
					// reopens pulling down.
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
					if (state == LOADING) {
						isTouch = true;
					}
				} else {
					// Neither side applies, so both are reopened and the next move can start
					// either way.
					releasePull();
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// The damping ratio is 2 at rest and 4 when the total pull is half the height, and it
			// grows steeply beyond that.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(getMeasuredHeight(), 1)
					* (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Crossing refreshDist toggles between INIT and RELEASE_TO_REFRESH. DONE also
				// drops back to INIT here, so a finished head can be pulled again.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 拉动时不让子View响应点击、长按
			if ((pullDownY + Math.abs(pullUpY)) > 8) {
				// The action is changed rather than the event dropped, so children receive
				// ACTION_CANCEL once the total pull exceeds 8 px, and on each later move.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing beyond a threshold clears isTouch, so moveBack again holds at refreshDist
			// or loadmoreDist.
			if (pullDownY > refreshDist || -pullUpY > loadmoreDist) {
				isTouch = false;
			}
			// 先改状态再回调，回调里可以直接调用refreshFinish/loadmoreFinish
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
			// Roll-back always starts on release; moveBack decides whether to hold or return to
			// zero.
			hide();
			break;
		default:
			break;
		}
		// The event always reaches the children and true is returned, so this layout keeps
		// receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!initialized) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		if (!isLayout) {
			isLayout = true;
			if (refreshView.getMeasuredHeight() > 0) {
				refreshDist = refreshView.getMeasuredHeight();
			}
			if (loadmoreView.getMeasuredHeight() > 0) {
				loadmoreDist = loadmoreView.getMeasuredHeight();
			}
		}
		// One shared offset moves everything. With pullDownY 120, the head's bottom and the
		// content's top sit at y=120; with pullUpY -80, the content rises 80 px and the footer
		// follows it up.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		int contentBottom = offset;
		// Children other than the head and footer are placed at the left edge, with width capped
		// at the layout width; RelativeLayout rules are not applied here.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == refreshView || child == loadmoreView) {
				continue;
			}
			child.layout(0, offset, Math.min(child.getMeasuredWidth(), width), offset + child.getMeasuredHeight());
			contentBottom = Math.max(contentBottom, offset + child.getMeasuredHeight());
		}
		// The footer follows the bottom of the Pullable view when there is one; otherwise it
		// follows the lowest other child.
		if (pullableView != null) {
			contentBottom = offset + pullableView.getMeasuredHeight();
		}
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
				contentBottom + loadmoreView.getMeasuredHeight());
	}

	/** 刷新加载回调接口 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
