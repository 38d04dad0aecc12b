/*
 * Pages at or right of centre are shifted back by width times offset; pages left of centre keep
 * zero translation.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
    }
}
