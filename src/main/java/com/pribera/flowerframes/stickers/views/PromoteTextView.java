/*
 * A TextView that, in each of its constructors, replaces its typeface with a TrueType font loaded
 * from the app's assets folder.
 */
package com.pribera.flowerframes.stickers.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PromoteTextView extends TextView {
    public PromoteTextView(Context context) {
        super(context);
        init();
    }

    public PromoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // If the asset cannot be loaded, the exception is caught and ignored, so the view keeps
        // whatever typeface it got from attributes or the default.
        try {
            Typeface faceThin = Typeface.createFromAsset(getContext().getAssets(), "fonts/Adine kirnberg.ttf");
            this.setTypeface(faceThin);
        } catch (Exception e) {
        }
    }
}
