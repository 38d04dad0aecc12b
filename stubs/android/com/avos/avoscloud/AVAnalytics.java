// Stand-in for the analytics service's client (no registry serves it): see the class comment below and the README.
package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for the analytics service's client (not served by any registry): the screens report
 * their resume and pause to it, and this stand-in records nothing.
 */
public class AVAnalytics {

    /**
     * Empty here, while the real client records the screen's session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
