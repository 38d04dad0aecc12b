/*
 * Four callbacks on page views: preparing the current and next items, the current item
 * disappearing and the next item appearing.
 */
package cn.dalvavex.infiniteindicator.animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View current);
    void onPrepareNextItemShowInScreen(View next);
    void onCurrentItemDisappear(View view);
    void onNextItemAppear(View view);
}
