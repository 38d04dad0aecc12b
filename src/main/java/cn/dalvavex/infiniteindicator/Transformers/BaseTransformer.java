/*
 * Base for page effects on a ViewPager: transformPage first resets every property an effect might
 * touch, so nothing carries over from an earlier frame, then calls onTransform with the same view
 * and position.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Hands each page to the subclass's onTransform after putting it back in its plain state. Unless
 * the subclass keeps the pager's own sliding (isPagingEnabled), the page is held in place so that
 * the subclass's effect alone moves it.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View view, float position) {
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setAlpha(view, 1);
        ViewHelper.setTranslationY(view, 0);
        // Cancels the pager's own slide: width 1080 at position 0.5 gives -540, so the page stays
        // over the screen and onTransform alone decides its motion.
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
        onTransform(view, position);
    }
}
