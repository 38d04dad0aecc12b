/*
 * Flips each page about its vertical centre axis by 180 degrees per page of offset and hides it
 * past 90 degrees; offset 0.6 gives 108 degrees, so alpha 0.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float rotation = position * 180;
        ViewHelper.setAlpha(view, rotation > 90.0f || rotation < -90.0f ? 0 : 1);
        ViewHelper.setPivotY(view, view.getHeight() * .5f);
        ViewHelper.setPivotX(view, view.getWidth() * .5f);
        ViewHelper.setRotationY(view, rotation);
    }
}
