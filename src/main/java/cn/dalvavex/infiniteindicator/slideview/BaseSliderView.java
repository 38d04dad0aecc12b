/*
 * Holds the data for one slide and builds no view itself: subclasses implement getView and call
 * bindEventAndShow on the view they build. The setters return this so calls chain, e.g. new
 * TextSliderView(ctx).description(...).image(...). The bundle is created once and handed out by
 * getBundle, so callers fill it and read it back from the slider passed to the click listener.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of the slider: a picture with a description. The bundle carries whatever the caller
 * wants back when the page is tapped.
 */
public abstract class BaseSliderView {

    private final Context context;
    private final Bundle bundle = new Bundle();
    private String description;
    private String url;
    /**
     * Default used when setScaleType is never called.
     */
    private ScaleType scaleType = ScaleType.CenterCrop;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Makes a new view each time, since the looping pager may show one slide at two positions.
     */
    public abstract View getView();

    /**
     * Every view built for this slider reports the same slider object to the listener, and taps do
     * nothing while no listener is set.
     */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        target.setScaleType(scaleType.imageScaleType);
        // Image loading is tied to the slider's stored context through Glide.with, not to the
        // view's.
        Glide.with(context).load(url).into(target);
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public enum ScaleType {
        CenterCrop(ImageView.ScaleType.CENTER_CROP);

        final ImageView.ScaleType imageScaleType;

        ScaleType(ImageView.ScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
        }
    }
}
