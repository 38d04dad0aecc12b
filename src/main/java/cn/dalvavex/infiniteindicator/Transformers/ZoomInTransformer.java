/*
 * Within one page, scales each page about its centre by one minus the absolute offset, so offset
 * ±0.5 gives half size, and sets alpha to two minus scale; beyond one page alpha is zero.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
        ViewHelper.setPivotX(view, view.getWidth() * .5f);
        ViewHelper.setPivotY(view, view.getHeight() * .5f);
        ViewHelper.setAlpha(view, position < -1f || position > 1f ? 0.0f : 1.0f - (scale - 1f));
    }
}
