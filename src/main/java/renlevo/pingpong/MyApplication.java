/*
 * Process-wide state created before any activity: the application instance, a shared User holding
 * picture URL prefixes, and two fonts loaded on first use.
 */
package renlevo.pingpong;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import renlevo.http.AsyncHttpClientUtils;
import renlevo.model.User;

public class MyApplication extends Application {

    private static final String TAG = "pingpong";
    private static MyApplication instance;
    private static Typeface typefaceNormal, typefaceLight;
    /**
     * 球员头像地址的前缀，大图与小图都在服务器的 pictures 目录下
     */
    public static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = new User();
        // Example: server address S gives "Spictures/large/" and "Spictures/small/"; both are
        // built once here, so they follow the pingpong.server value at start-up.
        user.setContestantImageUrlPre(AsyncHttpClientUtils.getServer() + "pictures/large/");
        user.setContestantSmallImageUrlPre(AsyncHttpClientUtils.getServer() + "pictures/small/");
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void Log(String message) {
        Log.d(TAG, message);
    }

    public static void setTypefaceNormal(AssetManager assetManager, TextView textView) {
        if (typefaceNormal == null) {
            // Created once and cached; later calls reuse it whatever AssetManager they pass.
            typefaceNormal = Typeface.createFromAsset(assetManager, "fonts/Normal.ttf");
        }
        textView.setTypeface(typefaceNormal);
    }

    public static void setTypefaceLight(AssetManager assetManager, TextView textView) {
        if (typefaceLight == null) {
            // Same caching as the normal face, from its own font file.
            typefaceLight = Typeface.createFromAsset(assetManager, "fonts/Light.ttf");
        }
        textView.setTypeface(typefaceLight);
    }
}
