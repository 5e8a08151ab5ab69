/*
 * Lets the user drag a view up by touch, with the view following the finger's vertical travel from
 * where it went down. The constructor stores the view and installs the touch listener. ACTION_DOWN
 * sets downY and hasMoved, and ACTION_MOVE then uses them to set the view's translation. Two
 * static helpers set a view's top margin or animate it to a translation.
 */
package com.raldaro.helper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 描述 ： ListView滑动动画
 */

@SuppressLint({"ClickableViewAccessibility", "Recycle"})
public class FrontViewToMove2 {

    private String TAG = "FrontViewToMove2";

    //手指放下时Y坐标
    private int downY;
    //要移动的View
    private View frontView;
    // True when the view was already shifted up at the last finger-down.
    private boolean hasMoved = false;
    private int yToMove = 180;
    private Context context;


    public FrontViewToMove2(View frontView, int yToMove) {
        this.frontView = frontView;
        this.yToMove = yToMove;
        // The listener is attached at construction and replaces any touch listener already set on
        // the view.
        moveListener();
    }

    /**
     * 添加FrontView触摸事件.
     */
    public void moveListener() {

        frontView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (MotionEventCompat.getActionMasked(motionEvent)) {

                    case MotionEvent.ACTION_MOVE:

                        //手指在Y方向移动的距离
                        float deltaY = motionEvent.getRawY() - downY;

                        AbLogUtils.i(TAG, "deltaY:" + deltaY);
                        // A copy of the move event turned into ACTION_CANCEL, keeping the
                        // pointer-index bits of the original action.
                        MotionEvent obtain = MotionEvent.obtain(motionEvent);
                        int offsetActionIndex = motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        obtain.setAction(MotionEvent.ACTION_CANCEL | offsetActionIndex);
                    // Once the finger is more than 10 px above its start, the view's own handling
                    // gets a cancel, ending any press it began on ACTION_DOWN.
                    if (deltaY < -10) {
                        view.onTouchEvent(obtain);
                    }


                        //未移动过时向下滑动不移动View.
                        if (deltaY > 0 && !hasMoved) {

                        } else {
                            // The translation is the raw distance: down at Y 500 and a move to 380
                            // gives -120, shifting the view 120 px up. On a fresh drag, downward
                            // movement is ignored, so the view does not go below its laid-out
                            // place.
                            ViewHelper.setTranslationY(frontView, deltaY);
                        }


                        break;
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) motionEvent.getRawY();
                        // The view has moved while it is still shifted up from an earlier drag.
                        hasMoved = ViewHelper.getTranslationY(frontView) < 0;
                        // Offsetting downY keeps the drag continuous. With the translation at -120
                        // and a new down at 400, downY becomes 520, so the finger at 400 still
                        // gives -120.
                        if (hasMoved) {

                            //手指放下时Y坐标加上移动的距离.
                            downY -= (int) ViewHelper.getTranslationY(frontView);
                        } else {
                            // An unshifted view gets the down event itself, so its normal press
                            // handling can start.
                            view.onTouchEvent(motionEvent);

                        }

                        AbLogUtils.i(TAG, "motionEvent.downY:" + downY);
                        break;

                    default:
                        // Up, cancel and other actions are left unhandled, and the view keeps its
                        // last translation.
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * 更改子VIew的布局.
     *
     * @param y
     */
    public static void setLayoutY(View view, int y) {
        // Copies the view's current layout params so that the left and right margins are kept.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(margin.leftMargin, y, margin.rightMargin, y + margin.height);
        // FrameLayout params, so this fits a view whose parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }


    /**
     * nineoldandroids中的属性动画
     *
     * @param deltaY
     */
    public static void generateRevealAnimate(final View frontView, float deltaY) {
        // Truncated toward zero, so -120.7 becomes -120.
        int moveTo = (int) deltaY;
        // Animates over 10 ms to that absolute translation. A ViewPropertyAnimator starts without
        // an explicit start call.
        ViewPropertyAnimator mAnimator = ViewPropertyAnimator.animate(frontView).translationY(moveTo).setDuration(10);
        mAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {


            }
        });
    }

}
