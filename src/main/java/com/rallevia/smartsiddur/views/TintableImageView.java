/*
 * Image view that tints its drawable with a color state list read from its styled attributes, and
 * updates the filter when the drawable state changes, for example on press.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallevia.smartsiddur.R;

public class TintableImageView extends ImageView {
    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView,
                defStyleAttr, 0);
        // Index 0 is the first entry of the TintableImageView styleable; if the attribute is
        // missing, tint stays null and the view is not tinted.
        tint = ta.getColorStateList(0);
        // Recycled right after reading, as TypedArray requires.
        ta.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // update if state of tinted color has changed
        if ((tint != null) && tint.isStateful()) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;

        // set the image to the right tinted color, or transparent if none defined
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void applyTint() {
        // Calls the int overload inherited from ImageView, so tint itself is unchanged; the color
        // is picked for the current state, and 0 (transparent) is used when no state matches.
        setColorFilter(tint.getColorForState(getDrawableState(), 0));
        invalidate();
    }
}
