/*
 * Full-screen viewer built in code with no layout file: a black ImageView fits the large athlete
 * picture, loaded from the shared URL prefix plus the Intent's url extra.
 */
package renlevo.pingpong;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏显示球员大图，与详情页头像共享元素 "imageView"
 */
public class TouchImageViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window opens without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A different name here would leave the transition without a matching view to animate
        // from.
        ViewCompat.setTransitionName(imageView, "imageView");
        setContentView(imageView);

        // Example: url extra "a.jpg" loads the large-picture prefix followed by "a.jpg"; a failed
        // load shows the bundled avatar instead.
        Glide.with(this)
                .load(MyApplication.user.getContestantImageUrlPre() + getIntent().getStringExtra("url"))
                .error(R.drawable.iv_avatar)
                .into(imageView);
    }
}
