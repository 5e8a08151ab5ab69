/*
 * ImageView that draws its image as a center-cropped circle, optionally over a solid fill and
 * under a stroked border ring. Each image setter converts the current drawable to a Bitmap and
 * calls setup. setup recomputes the square bounds, the radii, the paints and the shader matrix,
 * and size or padding changes rerun it. onDraw draws only from those cached fields, in the order
 * fill, bitmap, border. Border width, color, overlay flag and fill color are set only from XML
 * attributes in the inflating constructor.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldaro.helper.R;

/**
 * 圆形头像：图片居中裁剪到圆内，可带边框和底色
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay = false;
	private int mFillColor = Color.TRANSPARENT;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();
	private Bitmap mBitmap;
	private float mDrawableRadius;
	private float mBorderRadius;

	public CircleImageView(Context context) {
		super(context);
		// This constructor does not call setup. The geometry is first computed once onSizeChanged
		// reports a size.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
		setScaleType(ScaleType.CENTER_CROP);
		setup();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// 始终居中裁剪，布局里的其他取值忽略
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * This empty override makes adjustViewBounds settings from XML or code have no effect.
	 */
	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill is drawn first so the image and border paint over it. It is skipped when the
		// fill is transparent.
		if (mFillColor != Color.TRANSPARENT) {
			canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mFillPaint);
		}
		// With no bitmap, only the fill and the border are drawn.
		if (mBitmap != null) {
			canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), mBorderRadius, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		initBitmap();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initBitmap();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		initBitmap();
	}

	private void initBitmap() {
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			// A ColorDrawable has no intrinsic size but is one uniform color, so a 2x2 bitmap is
			// enough. Other drawables without an intrinsic size are given at least 1x1.
			int w = drawable instanceof ColorDrawable ? 2 : Math.max(drawable.getIntrinsicWidth(), 1);
			int h = drawable instanceof ColorDrawable ? 2 : Math.max(drawable.getIntrinsicHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private void setup() {
		// Width and height are both 0 before the first layout. setup returns without computing
		// here, and onSizeChanged calls it again later.
		if (getWidth() == 0 && getHeight() == 0) {
			return;
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(mFillColor);

		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int side = Math.min(availableWidth, availableHeight);
		// Centers the largest square inside the padded area. A 100x60 view with no padding gives
		// side 60, left 20 and top 0.
		float left = getPaddingLeft() + (availableWidth - side) / 2f;
		float top = getPaddingTop() + (availableHeight - side) / 2f;
		mBorderRect.set(left, top, left + side, top + side);
		// A stroke is drawn centered on its path, so the radius is reduced by half the border
		// width to keep the whole ring inside the square. Side 60 and border 4 give radius 28, so
		// the stroke covers radius 26 to 30.
		mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2f, (mBorderRect.width() - mBorderWidth) / 2f);
		mDrawableRect.set(mBorderRect);
		if (!mBorderOverlay && mBorderWidth > 0) {
			// Without overlay, the image square is inset by the border width minus one pixel. Side
			// 60 and border 4 give a 54-pixel square with radius 27, which reaches one pixel under
			// the ring's inner edge at 26.
			mDrawableRect.inset(mBorderWidth - 1f, mBorderWidth - 1f);
		}
		mDrawableRadius = Math.min(mDrawableRect.height() / 2f, mDrawableRect.width() / 2f);

		if (mBitmap != null) {
			BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			float scale;
			float dx = 0, dy = 0;
			// Compares aspect ratios without dividing. A relatively wider bitmap is scaled to the
			// rect's height and its sides are cropped; otherwise it is scaled to the width and its
			// top and bottom are cropped. For example, a 200x100 bitmap in a 50x50 rect gives
			// scale 0.5, a scaled width of 100 and dx = -25.
			if (bw * mDrawableRect.height() > mDrawableRect.width() * bh) {
				scale = mDrawableRect.height() / bh;
				dx = (mDrawableRect.width() - bw * scale) * 0.5f;
			} else {
				scale = mDrawableRect.width() / bw;
				dy = (mDrawableRect.height() - bh * scale) * 0.5f;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// The offsets are rounded to whole pixels and then moved to the rect's origin, because
			// the shader is sampled in canvas coordinates.
			matrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
			shader.setLocalMatrix(matrix);
			mBitmapPaint.setShader(shader);
		}
		invalidate();
	}
}
