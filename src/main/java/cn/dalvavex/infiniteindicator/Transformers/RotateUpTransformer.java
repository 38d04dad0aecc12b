/*
 * Tilts each page about its top centre by -15 degrees per page of offset, so offset 1 gives -15
 * and offset -1 gives 15, with horizontal translation reset to zero.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        ViewHelper.setPivotX(view, width * 0.5f);
        ViewHelper.setPivotY(view, 0.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setRotation(view, rotation);

    }

    /**
     * Returns true to the base class's paging check.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
