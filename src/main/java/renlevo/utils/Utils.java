/*
 * Static helpers for date formatting and parsing in the China locale, a tournament day counter,
 * flag and calendar icons, text switching, a reveal animation and a share chooser. The flag and
 * calendar helpers read resources through MyApplication.getInstance(), so the application must
 * already exist when they are called.
 */
package renlevo.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import renlevo.pingpong.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared; the
        // class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析失败时返回 null
     */
    public static Date parseStringToDate(String string, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 比赛第几天：开赛当天为第1天
     */
    public static String getDateDiffString(Date date, Date startDate) {
        // Formatting and reparsing with a day-only pattern drops the time of day, leaving midnight
        // of that date.
        Date day = parseStringToDate(formatDate(date, "yyyy/MM/dd"), "yyyy/MM/dd");
        // Adding 12 hours before truncating to whole days absorbs a one-hour daylight-saving shift
        // between the two midnights. For example, a date two days after the start gives 2, shown
        // as day 3. The day before the start gives minus 12 hours, which truncates to 0, so it
        // also shows as day 1.
        long days = TimeUnit.MILLISECONDS.toDays(day.getTime() - startDate.getTime() + TimeUnit.HOURS.toMillis(12));
        return "第" + (days + 1) + "天";
    }

    /**
     * 协会对应的旗帜，如 CHN 对应 flag_chn；没有旗帜时返回 null
     */
    public static Drawable getDrawable(String assoc) {
        if (TextUtils.isEmpty(assoc)) {
            return null;
        }
        Resources resources = MyApplication.getInstance().getResources();
        // The code is lowercased with the US locale, so locales with other case rules cannot
        // change the resource name. getIdentifier returns 0 when no such drawable exists.
        int id = resources.getIdentifier("flag_" + assoc.toLowerCase(Locale.US), "drawable",
                MyApplication.getInstance().getPackageName());
        return id == 0 ? null : resources.getDrawable(id);
    }

    /**
     * 显示日期数字的日历图标
     */
    public static Drawable getCalendarDrawable(String day) {
        Resources resources = MyApplication.getInstance().getResources();
        // 24 dp converted to pixels; at density 3 this is a 72-pixel square.
        int size = (int) (24 * resources.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        // A stroke is centred on the rectangle's edge, so insetting by the full stroke width keeps
        // the frame inside the bitmap. At 72 px, the frame spans 3 to 9 px in from each side.
        canvas.drawRect(size / 12f, size / 12f, size - size / 12f, size - size / 12f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size * 0.55f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of ascent plus descent from the centre centres the glyphs vertically;
        // ascent is negative, so the baseline moves down.
        canvas.drawText(day, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * 只有文字变化时才切换，切换时播放动画
     */
    public static void setTextOfTextSwitcher(TextSwitcher textSwitcher, String text) {
        TextView current = (TextView) textSwitcher.getCurrentView();
        // Comparing first stops an unchanged value from replaying the switch animation on every
        // rebind. With no current view, the text is always set.
        if (current == null || !current.getText().toString().equals(text)) {
            textSwitcher.setText(text);
        }
    }

    public static void showViewWithRevealEffect(View view) {
        view.setVisibility(View.VISIBLE);
        // Circular reveal exists from Lollipop on and needs an attached view; otherwise the view
        // simply appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.isAttachedToWindow()) {
            int cx = view.getWidth() / 2;
            int cy = view.getHeight() / 2;
            Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0,
                    (float) Math.hypot(cx, cy));
            animator.start();
        }
    }

    public static void share(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title serves as the subject and the chooser title, and is also prepended to the body
        // text.
        intent.putExtra(Intent.EXTRA_TEXT, title + text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
