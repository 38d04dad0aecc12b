/*
 * Shows a view, making it visible before starting the given animation so the animation is drawn.
 */
package renlevo.utils;

import android.view.View;
import android.view.animation.Animation;

public class AnimUtils {

    public static void animateViewVisible(View view, Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
