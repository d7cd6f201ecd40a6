/*
 * Plays a two-stage animation. The emoji view slides its translationY from half the screen height
 * to a value equal to its on-screen top while the clicked view swings through a rotation. When the
 * first slide ends, a second slide from 0 to half the screen height starts, and when that ends the
 * view is hidden. All three animations use the same duration. The context must be an Activity,
 * since it is cast to one to read the display size.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class EmojiAnimation {

    private final View clickView;
    private final View view;
    private final long duration;
    Context context;

    public EmojiAnimation(View view, long duration, Context context, View clickView){
        this.view = view;
        this.duration = duration;
        this.context = context;
        this.clickView = clickView;
    }

    public void startEmojiAnimation(){
        // Get the height of the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // Get the y-coordinate of the view
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // location[1] is the view's top in screen pixels, including any current translation, and
        // it is used directly as a translationY target.
        int viewY = location[1];

        // Calculate the animation start and end positions
        float startY = screenHeight / 2.0f;
        // Example: a 2000 px tall screen with the view's top at 1500 animates translationY from
        // 1000 to 1500, then the second stage runs 0 to 1000.
        float endY = viewY;

        // Create an ObjectAnimator to animate the view's y-position
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);

        // Start the animation
        animator.start();

        // Apply the rotation animation to the clicked view
        RotateAnimation rotateAnimation = new RotateAnimation(
                -30f, 30f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setDuration(duration);
        clickView.startAnimation(rotateAnimation);

        // Add an onAnimationEnd listener to animate the view back down
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The second stage starts from 0 rather than where the first stopped, so the view
                // jumps to its laid-out position before sliding down.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, screenHeight / 2.0f);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setDuration(duration);

                // Start the animation
                objectAnimator.start();

                // Add an onAnimationEnd listener to hide the view
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // GONE takes the view out of layout; nothing here makes it visible again,
                        // so replaying the animation needs visibility restored first.
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
}
