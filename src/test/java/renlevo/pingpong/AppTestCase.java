/*
 * Base class for the Robolectric tests. A TournamentServer runs for each test class, and its
 * address reaches the app through the pingpong.server system property. Before each test, the
 * phone-state permission is granted and the test method's name is set as the device id. The
 * helpers run the main looper so that answers from background threads are delivered, and they
 * simulate menu taps, tab lookup and a pull to refresh.
 */
package renlevo.pingpong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;

import com.nispok.snackbar.SnackbarManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tournament.TournamentServer;

/**
 * Starts the stand-in server for each test class and points the app at it; each test is its own
 * user (device id), so follows made in one test don't show in another.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Shared by every test in the class; tests change its match data in place and put it back
     * before ending.
     */
    protected static TournamentServer server;

    @Rule
    public TestName testName = new TestName();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TournamentServer.start();
        // Set before any activity is built. Tests that point the property at another server must
        // restore this address afterwards.
        System.setProperty("pingpong.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void giveDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        // The permission is granted first, so the device id set on the next line can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(testName.getMethodName());
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds: the app's answers arrive
     * from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Waiting gives up after 15 seconds of wall-clock time. The failure message carries the
        // latest toast and snackbar text as clues to what the app reported.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast() + ", last snackbar: "
                        + (SnackbarManager.getCurrentSnackbar() == null ? null : SnackbarManager.getCurrentSnackbar().getText()));
            }
            // Each round runs 16 ms of main-looper time, then sleeps 20 ms of real time so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the satisfying result posted, so the views have settled when
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An address where nothing answers, as when the network is down: a request gets no answer at all. */
    protected static String deadAddress() throws Exception {
        // Port 0 lets the system pick a free loopback port. The socket is closed when the try
        // block ends, so the returned address has no listener behind it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Lets the app's clock run on, as its polls are timed by it. */
    protected static void advance(int seconds) {
        // Moves the main looper's clock forward and runs the delayed tasks that fall due; a
        // 60-second poll needs advance(60).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A tap on an item of the screen's toolbar menu. */
    protected static void clickMenu(Activity activity, int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.my_tool_bar)).getMenu().findItem(id));
    }

    /** The tab's fragment, found by the title it was made with. */
    protected static Fragment tab(FragmentActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the type argument each tab fragment was created with. If no tab matches,
            // the test fails with the title.
            if (f.getArguments().getString("type").equals(title)) {
                return f;
            }
        }
        throw new AssertionError(title);
    }

    /** A pull on the layout, as a finger's pull ends: the spinner shows, then its refresh listener runs. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // The listener is private in SwipeRefreshLayout, so it is read by reflection from the
        // mListener field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
