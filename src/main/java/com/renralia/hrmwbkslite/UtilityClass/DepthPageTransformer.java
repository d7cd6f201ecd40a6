package com.renralia.hrmwbkslite.UtilityClass;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Depth-style ViewPager2 transition: a page moving left slides normally, and a page entering from
 * the right fades in and grows from 75% scale while staying in place.
 */
public class DepthPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.75f;
    public DepthPageTransformer(){

    }

    @Override
    public void transformPage(@NonNull View page, float v) {
        // Check if this page is way off-screen to the left
        if (v < -1){
            // Pages more than one width away are hidden, not moved.
            page.setAlpha(0f);
        }
        // Check if this is the page in front
        else if(v <=0){
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
        // Check if this is the page directly behind
        else if (v<= 1){
            //Reduce the alpha in order to hide the page
            page.setAlpha(1-v);
            // Counteract the default swipe
            page.setTranslationX(page.getWidth()*-v);

            // Scale down the page
            float scaleFactor = MIN_SCALE + (1-MIN_SCALE)*(1-Math.abs(v));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
        // Check if this page is way off-screen to the right
        else {
            page.setAlpha(0f);
        }
    }

}
