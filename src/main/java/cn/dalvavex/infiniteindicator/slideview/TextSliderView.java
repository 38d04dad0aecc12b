/*
 * A slide whose view is inflated from render_type_text, with the description put into its text
 * view and the image and tap handling set up by bindEventAndShow.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import renlevo.pingpong.R;

/**
 * A slide with its description over the bottom of the picture.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated with no parent because the pager adds the view itself in instantiateItem.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(getDescription());
        bindEventAndShow(view, (ImageView) view.findViewById(R.id.slider_image));
        return view;
    }
}
