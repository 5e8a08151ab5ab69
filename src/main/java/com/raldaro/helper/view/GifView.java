/*
 * View that plays an animated GIF decoded as a Movie from a raw resource, scaled down to fit the
 * measure specs and centered. onMeasure computes the scale and drawn size, and onLayout computes
 * the centering offsets. onDraw picks the frame from the uptime elapsed since mMovieStart and
 * re-posts itself every frame while playing and visible. setPaused shifts mMovieStart on resume so
 * that playback continues where it stopped.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.raldaro.helper.R;

/**
 * 播放GIF动画的View（android.graphics.Movie）
 */
public class GifView extends View {

	private int mMovieResourceId;
	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimationTime = 0;
	private float mLeft;
	private float mTop;
	private float mScale = 1f;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private volatile boolean mPaused = false;
	private boolean mVisible = true;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie 不支持硬件加速
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		// -1 means no gif attribute was set. mMovie then stays null, so the view measures to its
		// minimum size and draws nothing.
		mMovieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (mMovieResourceId != -1) {
			mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
		}
	}

	public void setMovieResource(int movieResId) {
		this.mMovieResourceId = movieResId;
		mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
		// Resetting the start to 0 makes the new movie begin at its first frame on the next draw.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		// On resume, the start is moved back by the frozen time. If the movie was paused at 1200
		// ms, the next draw computes 1200 again and continues from there.
		if (mPaused && !paused) {
			// 恢复时从暂停的位置继续
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		this.mPaused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			int movieWidth = Math.max(mMovie.width(), 1);
			int movieHeight = Math.max(mMovie.height(), 1);
			float scaleW = 1f, scaleH = 1f;
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				// The movie is only ever shrunk, never enlarged. Each axis factor is the movie
				// size divided by the available size.
				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / maximumWidth;
				}
			}
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / maximumHeight;
				}
			}
			// The larger factor wins so that both axes fit. A 400x200 movie in a 200x200 limit
			// gives factors 2 and 1, so mScale is 0.5 and the drawn size is 200x100.
			mScale = 1f / Math.max(scaleH, scaleW);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setMeasuredDimension(resolveSize(mMeasuredMovieWidth, widthMeasureSpec),
					resolveSize(mMeasuredMovieHeight, heightMeasureSpec));
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centers the scaled movie in the final view size. This can be negative if the specs
		// forced a smaller size.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			// A start of 0 means playback has not begun, so the first draw records the start time.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int dur = mMovie.duration();
			// A zero duration is treated as 1000 ms so the modulo below never divides by zero, and
			// the animation stays on frame 0.
			if (dur == 0) {
				dur = 1000;
			}
			// Loops the elapsed time into the range 0 to dur-1.
			mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
		}
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save();
		// Because the canvas is scaled, the offsets are divided by mScale so the movie lands at
		// mLeft, mTop in view pixels.
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		// Each frame schedules the next. While the view is hidden, no frames are posted but
		// mMovieStart is kept, so on return playback jumps to the current elapsed position.
		if (!mPaused && mVisible) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == View.VISIBLE;
		invalidate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Window visibility writes the same flag as view visibility, so whichever callback ran
		// last decides it.
		mVisible = visibility == View.VISIBLE;
		invalidate();
	}
}
