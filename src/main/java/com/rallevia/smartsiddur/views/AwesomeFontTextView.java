/*
 * Text view that takes its typeface from the application's shared font, whichever constructor
 * builds it.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rallevia.smartsiddur.util.SSApp;

public class AwesomeFontTextView extends TextView {

    public AwesomeFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public AwesomeFontTextView(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // Needs the SSApp instance to exist before any such view is built.
        setTypeface(SSApp.getInstance().getAwesomeFont());
    }
}
