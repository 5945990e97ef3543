/*
 * Text view that applies the Alef font from the app assets when it is built from XML.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlefFontTextView extends TextView {
    public AlefFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // The typeface is loaded again from the assets on every construction.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Alef-Regular.ttf"));
    }
}
