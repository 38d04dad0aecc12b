/*
 * A Robolectric shadow that replaces only ViewSwitcher.getNextView, so TextSwitcher.setText fills
 * the hidden child before it is shown.
 */
package renlevo.pingpong;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps the shown child to itself, while ViewSwitcher's own
 * getNextView reads the real field, which stays 0: every TextSwitcher.setText would then write
 * the same child while the shown one alternates. This takes the next view from the shown child,
 * as on a device.
 */
@Implements(ViewSwitcher.class)
public class ViewSwitcherShadow extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        // Of two children, gives the one not shown: shown 0 gives 1, and shown 1 gives 0.
        return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
