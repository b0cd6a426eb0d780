/*
 * Hides and shows one view by playing the slide_buttom_up resource to hide it and
 * slide_buttom_down to show it. Both animations are loaded in the constructor and keep a listener
 * each, so hideView and showView just start the stored animation. When an animation ends, its
 * listener sets the view GONE after hiding or VISIBLE after showing. isVisible is updated at the
 * moment an animation starts, so it tracks the requested state before the view's visibility
 * actually changes.
 */
package com.rentafen.android.haozu.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rentafen.android.haozu.R;

/**
 * 通过动画隐藏和显示视图
 */
public class MoveLeftAnimation {

    private Context mContext;

    private Animation mSlideDownAnimation;
    private Animation mSlideUpAnimation;

    private View mView;

    /**
     * Assumes the view starts on screen; it is flipped by hideView and showView rather than by the
     * end-of-animation listeners.
     */
    public boolean isVisible = true;

    public MoveLeftAnimation(Context context, View view) {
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

        mSlideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_buttom_up);
        mSlideUpAnimation.setAnimationListener(makeTopGone);

        mSlideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_buttom_down);
        mSlideDownAnimation.setAnimationListener(makeTopVisible);
    }

    public void hideView() {
        mView.startAnimation(mSlideUpAnimation);
        isVisible = false;
    }

    public void showView() {
        mView.startAnimation(mSlideDownAnimation);
        isVisible = true;
    }
}
