/*
 * Slides a view in or out by animating its top padding between its original top padding and minus
 * its height, both read when the animation is constructed. Each run moves from mMarginStart to
 * mMarginEnd. On the final frame the two values swap, so starting the same instance again reverses
 * the direction. With visible false, the three-argument constructor starts from the collapsed end
 * and applies that padding at once.
 */
package com.rentafen.android.haozu.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    private View mAnimatedView;

    private int originPadding;
    private int viewHeight;

    private int mMarginStart, mMarginEnd;

    public ExpandAnimation(View view, int duration) {

        originPadding = view.getPaddingTop();
        viewHeight = view.getHeight();

        setDuration(duration);
        mAnimatedView = view;

        mMarginStart = originPadding;
        // For example, a top padding of 0 and a height of 120 give start 0 and end -120, so the
        // first run collapses the view.
        mMarginEnd = (mMarginStart == originPadding) ? -viewHeight : originPadding;
    }

    public ExpandAnimation(View view, int duration, boolean visible) {
        originPadding = view.getPaddingTop();
        viewHeight = view.getHeight();

        setDuration(duration);
        mAnimatedView = view;

        mMarginStart = originPadding;
        mMarginEnd = (mMarginStart == originPadding) ? -viewHeight : originPadding;

        if (!visible) {
        	mMarginStart = mMarginEnd;
            mMarginEnd = (mMarginStart == originPadding) ? -viewHeight : originPadding;
        	mAnimatedView.setPadding(0, mMarginStart, 0, 0);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {

            // Calculating the new top padding, and setting it
        	int marginDiff = (int) ((mMarginEnd- mMarginStart) * interpolatedTime);
            // With start 0 and end -120, interpolatedTime 0.5 gives a difference of -60 and a top
            // padding of -60; left, right and bottom padding are set to 0 on every frame.
            int marginNow =mMarginStart + marginDiff;
            mAnimatedView.setPadding(0, marginNow, 0, 0);
        } else {

            // Finishing at the end padding and switching direction for the next run
            mAnimatedView.setPadding(0, mMarginEnd, 0, 0);
            mMarginStart = mMarginEnd;
            mMarginEnd = (mMarginStart == originPadding) ? -viewHeight : originPadding;
            mAnimatedView.clearAnimation();
        }
    }
}
