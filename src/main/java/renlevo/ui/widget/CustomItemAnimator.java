/*
 * Configures the support library's item animator once, in its constructor; add, remove and move
 * animations still play as DefaultItemAnimator defines them.
 */
package renlevo.ui.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Rebinds a changed item in its own holder instead of cross-fading a copy, so the score
 * switchers of a row play their own animation when the score changes.
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
