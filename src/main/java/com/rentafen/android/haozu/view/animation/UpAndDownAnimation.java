/*
 * Drops a view in from the top and pulls it back up, using the slide_top_down and slide_top_up
 * animation resources. The constructor loads both animations once and gives each a listener.
 * hideView plays slide_top_up, and its listener sets the view GONE when it finishes. showView
 * plays slide_top_down, and its listener sets the view VISIBLE when it finishes. The public
 * isVisible flag changes immediately on each call, before either listener runs.
 */
package com.rentafen.android.haozu.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rentafen.android.haozu.R;

/**
 * 从上到下的弹出动画
 */
public class UpAndDownAnimation {

    private Context mContext;

    private Animation mSlideTopDownAnimation;
    private Animation mSlideTopUpAnimation;

    private View mView;

    /**
     * Records the last requested state, starting at true; it can differ from the view's real
     * visibility while an animation is still running.
     */
    public boolean isVisible = true;

    public UpAndDownAnimation(Context context, View view) {
        mContext = context;
        mView = view;

        initAnimations();
    }

    private void initAnimations() {
        Animation.AnimationListener makeTopGone = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mView.setVisibility(View.GONE);
            }
        };

        Animation.AnimationListener makeTopVisible = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mView.setVisibility(View.VISIBLE);
            }
        };

        mSlideTopUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_up);
        mSlideTopUpAnimation.setAnimationListener(makeTopGone);

        mSlideTopDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_down);
        mSlideTopDownAnimation.setAnimationListener(makeTopVisible);
    }

    public void hideView() {
        mView.startAnimation(mSlideTopUpAnimation);
        isVisible = false;
    }

    public void showView() {
        mView.startAnimation(mSlideTopDownAnimation);
        isVisible = true;
    }
}
