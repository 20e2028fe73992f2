// Stand-in for com.github.chrisbanes.photoview.PhotoView, which can't be had here (not served).
// The app only uses it as an ImageView inflated from a layout (background colour, image loaded into
// it), so this is a plain image view.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
