/*
 * Runs each slider page transformer on a real ViewPager under Robolectric and checks the alpha,
 * translation, rotation and scale it gives two pages caught midway through a drag. drag builds a
 * fresh activity, pager and pages for every transformer, so no property set by one transformer is
 * left on the views checked for the next.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import cn.dalvavex.infiniteindicator.Transformers.BaseTransformer;
import cn.dalvavex.infiniteindicator.Transformers.FadeTransformer;
import cn.dalvavex.infiniteindicator.Transformers.FlipHorizontalTransformer;
import cn.dalvavex.infiniteindicator.Transformers.RotateUpTransformer;
import cn.dalvavex.infiniteindicator.Transformers.StackTransformer;
import cn.dalvavex.infiniteindicator.Transformers.ZoomInTransformer;

@RunWith(RobolectricTestRunner.class)
public class SliderTransformersTest {

    private View left, right;

    /** A 400 px wide pager dragged by 240 px: the left page sits at -0.6, the right one at 0.4. */
    private void drag(BaseTransformer transformer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A final array, so the anonymous adapter can hand out the two pages and add each to the
        // pager.
        final View[] pages = {new View(pager.getContext()), new View(pager.getContext())};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setPageTransformer(false, transformer);
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 300));
        // Runs the pending layout, so the pager is 400 px wide with its pages in place before the
        // drag.
        shadowOf(Looper.getMainLooper()).idle();
        // fakeDragBy throws unless a fake drag is in progress, so beginFakeDrag must come first;
        // -240 moves the content left, towards the second page.
        pager.beginFakeDrag();
        pager.fakeDragBy(-240);
        left = pages[0];
        right = pages[1];
    }

    @Test
    public void eachTransformerAnimatesThePagesOfAPager() {
        drag(new FadeTransformer());
        // Alpha is 1 minus the page's distance, giving 0.4 and 0.6, and 240 is -400 × -0.6, which
        // holds the left page where it was.
        assertEquals(0.4f, left.getAlpha(), 0.01f);
        assertEquals(0.6f, right.getAlpha(), 0.01f);
        assertEquals(240f, left.getTranslationX(), 0.01f);

        drag(new FlipHorizontalTransformer());
        assertEquals(0f, left.getAlpha(), 0.01f);
        // 72 is 0.4 × 180 degrees; the left page, at -108, is turned past edge-on and hidden.
        assertEquals(72f, right.getRotationY(), 0.01f);
        assertEquals(1f, right.getAlpha(), 0.01f);

        drag(new RotateUpTransformer());
        // -6 is 0.4 × -15 degrees, turned about the page's top edge.
        assertEquals(-6f, right.getRotation(), 0.01f);
        assertEquals(0f, right.getTranslationX(), 0.01f);
        assertEquals(0f, right.getPivotY(), 0.01f);

        drag(new StackTransformer());
        assertEquals(0f, left.getTranslationX(), 0.01f);
        // -160 is -400 × 0.4, which holds the right page under the left one.
        assertEquals(-160f, right.getTranslationX(), 0.01f);

        drag(new ZoomInTransformer());
        // Scale is 1 minus the distance: 0.6 for the right page and 0.4 for the left.
        assertEquals(0.6f, right.getScaleX(), 0.01f);
        assertEquals(0.4f, left.getScaleY(), 0.01f);
    }
}
