/*
 * Fades pages by offset: beyond one page away alpha is 0.6; within one page it falls linearly from
 * 1 at centre to 0 at ±1, so offset 0.25 gives 0.75.
 */
package cn.dalvavex.infiniteindicator.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        if(position<-1 || position>1){
            ViewHelper.setAlpha(view, 0.6f);
        }else if(position<=0 || position <=1){
            ViewHelper.setAlpha(view, position<=0?1.0f+position:1.0f-position);
        }else if(position == 0){
            ViewHelper.setAlpha(view, 1);
        }

    }
}
