/*
 * Checks the home screen's news slider and the article screen it opens. A tap on a slide starts
 * NewsActivity, whose ProgressWebView loads the article and hides its bar at full progress. The
 * slider wraps past its last slide and turns the news title, and a WebViewFragment of type 1 loads
 * its address unchanged.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import renlevo.fragment.WebViewFragment;
import renlevo.view.ProgressWebView;

public class NewsTest extends AppTestCase {

    private MainActivity activity;
    private ViewPager pager;

    private void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The slider's ViewPager is its first child. The wait needs both an adapter with slides
        // and pages already laid out.
        pager = (ViewPager) ((InfiniteIndicatorLayout) activity.findViewById(R.id.slider)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
    }

    private static ProgressWebView webView(View root) {
        return (ProgressWebView) root.findViewById(R.id.webview);
    }

    @Test
    public void tappedSlideOpensItsArticleWithProgress() {
        startHome();
        // Several pages may be laid out at once, so the page with the wanted caption is found and
        // tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("男单四分之一决赛今日开打".equals(((TextView) page.findViewById(R.id.description)).getText().toString())) {
                page.performClick();
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        ProgressWebView webView = webView(news.getWindow().getDecorView());
        assertEquals("http://m.tournament.example/Web/News/RaceNewsListOnAndroid.aspx?id=1",
                shadowOf(webView).getLastLoadedUrl());

        // The progress bar is the WebView's first child, because ProgressWebView adds it in its
        // constructor.
        View bar = webView.getChildAt(0);
        // The progress callback is called directly instead of loading a real page.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void sliderWrapsPastTheLastNewsAndTurnsTheTitle() {
        startHome();
        int first = pager.getCurrentItem();
        // The pager starts on a multiple of 3, the number of slides, so first + 4 lands on the
        // second slide after one full turn.
        assertEquals(0, first % 3);
        pager.setCurrentItem(first + 4, false);
        // An always-true condition just idles the looper once, so the page change is handled.
        waitFor(() -> true);
        TextSwitcher newsType = (TextSwitcher) activity.findViewById(R.id.text_switcher);
        assertEquals("精彩瞬间", ((TextView) newsType.getCurrentView()).getText().toString());
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll position.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("混双组合逆转晋级半决赛", ((TextView) page.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void webViewWithOtherTypeLoadsTheAddressAsGiven() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewFragment fragment = WebViewFragment.newInstance("http://m.tournament.example/about.html", 1);
        // commitNow attaches the fragment synchronously, so its view exists when the address is
        // checked.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        assertEquals("http://m.tournament.example/about.html", shadowOf(webView(fragment.getView())).getLastLoadedUrl());
    }
}
