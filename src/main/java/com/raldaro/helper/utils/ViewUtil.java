/*
 * Two view helpers. One converts dp to pixels using the screen density. The other measures a view
 * that has not been laid out yet, based on its layout params.
 */
package com.raldaro.helper.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图工具
 */
public class ViewUtil {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 测量还没有布局的视图，之后可以用 getMeasuredWidth()
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With an unspecified parent spec and no padding, a positive width becomes EXACTLY that
		// width. WRAP_CONTENT or MATCH_PARENT leaves the width unspecified.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int heightSpec;
		// A height of zero, or the negative wrap/match constants, is measured unconstrained.
		if (params.height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthSpec, heightSpec);
	}
}
