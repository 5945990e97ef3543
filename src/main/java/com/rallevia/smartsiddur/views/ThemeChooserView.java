/*
 * Builds a popup panel of display settings: a font spinner, a dark-mode switch, a show-titles
 * switch, a line-spacing seek bar and a save button. The constructor inflates the layout, fills
 * each control from the current SSApp state, and attaches listeners. Each listener writes the new
 * value to SSApp or to the "lineSpacing" preference, then calls OnThemeValueChangedListener so the
 * host can redraw. The static show builds the view through the factory, wraps it in a PopupWindow
 * below the toolbar, and then links the window and listener back into the view. Settings take
 * effect as soon as they change; the save button only closes the popup.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.HashMap;

public final class ThemeChooserView extends FrameLayout {

    /**
     * Shared instance used by the static show; it holds no state of its own.
     */
    public static final ThemeChooserFactory factory = new ThemeChooserFactory(null);
    private PopupWindow popupWindow;
    private OnThemeValueChangedListener themeChangedListener;

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }


    public OnThemeValueChangedListener getOnThemeValueChangedListener() {
        return this.themeChangedListener;
    }

    public void setOnThemeValueChangedListener(OnThemeValueChangedListener listener) {
        this.themeChangedListener = listener;
    }

    /**
     * Returns the shown window so the caller can dismiss it; the dismiss listener runs however the
     * window closes, whether by the save button or a touch outside.
     */
    public static final PopupWindow show(Context context, Toolbar toolbar, OnThemeValueChangedListener onThemeValueChangedListener, PopupWindow.OnDismissListener onDismissListener) {
        return factory.show(context, toolbar, onThemeValueChangedListener, onDismissListener);
    }

    public static final class ThemeChooserFactory {

        private ThemeChooserFactory() {
        }

        public ThemeChooserFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final PopupWindow show(Context context, Toolbar toolbar, OnThemeValueChangedListener onThemeValueChangedListener, PopupWindow.OnDismissListener onDismissListener) {
            // Mask 6 sets both bits read by the five-argument constructor, so the view is built
            // with null attrs and a default style of 0.
            ThemeChooserView view = new ThemeChooserView(context, null, 0, 6, null);
            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(onDismissListener);
            // The popup and listener are attached only after the constructor has run, so value
            // changes fired while the constructor sets up the controls update SSApp but notify no
            // listener.
            view.setPopupWindow(popupWindow);
            view.setOnThemeValueChangedListener(onThemeValueChangedListener);
            popupWindow.showAsDropDown(toolbar);
            return popupWindow;
        }
    }

    /**
     * Each position stands for the FontType with that ordinal, which keeps it in step with
     * setFontType(values()[position]) and setSelection(ordinal()) in the constructor. The count
     * comes from the enum, not from items added to the adapter, and each row shows the same sample
     * text drawn in its own font.
     */
    public static final class FontAdapter extends ArrayAdapter<SSApp.FontType> {
        public int getCount() {
            return SSApp.FontType.values().length;
        }

        /**
         * The dropdown list reuses getView, so its rows look the same as the closed spinner.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getView(position, convertView, parent);
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(this.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            // A recycled view that is not a TextView is returned unchanged.
            TextView textView = (TextView) (view instanceof TextView ? view : null);
            if (textView != null) {
                textView.setTypeface(SSApp.getInstance().loadTypeface(SSApp.FontType.values()[position]));
                textView.setText(textView.getContext().getText(R.string.choose_font_example));
                // The colour is fixed to black here and does not follow the app theme.
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), android.R.color.black));
            }
            return view;
        }

        public FontAdapter(Context context, int resource) {
            super(context, resource);
        }
    }

    public interface OnThemeValueChangedListener {
        void onValueChanged();
    }

    // Bit 2 of mask selects the default attrs, bit 4 the default style.
    public ThemeChooserView(Context context, AttributeSet attrs, int defStyle, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    /**
     * Maps a view id to the view found for it; created on the first lookup.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result is stored too, but get then returns null again, so such an id is searched
        // on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }


    public ThemeChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated into this view before any findCachedView call, since every
        // lookup searches this view's children.
        inflate(context, R.layout.view_theme_chooser, this);
        AppCompatSpinner spinner = (AppCompatSpinner) this.findCachedView(R.id.fontSelector);
        spinner.setAdapter(new FontAdapter(context, android.R.id.text1));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SSApp.getInstance().setFontType(SSApp.FontType.values()[position]);
                OnThemeValueChangedListener listener = ThemeChooserView.this.getOnThemeValueChangedListener();
                if (listener != null) {
                    listener.onValueChanged();
                }
            }
        });

        SSApp app = SSApp.getInstance();
        spinner.setSelection(app.getFontType().ordinal());

        Switch switcher = (Switch) this.findCachedView(R.id.darkModeSwitcher);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                SSApp.getInstance().setTheme(checked ? SSApp.Theme.DARK : SSApp.Theme.LIGHT);
                ThemeChooserView.OnThemeValueChangedListener listener = ThemeChooserView.this.getOnThemeValueChangedListener();
                if (listener != null) {
                    listener.onValueChanged();
                }

            }
        });
        // setChecked fires the listener only when the state differs from the switch's current one,
        // and then writes back the theme that is already set.
        switcher.setChecked(app.getAppTheme() == SSApp.Theme.DARK);
        switcher = (Switch) this.findCachedView(R.id.titlesSwitcher);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                SSApp.getInstance().setShowTitles(checked);
                ThemeChooserView.OnThemeValueChangedListener listener = ThemeChooserView.this.getOnThemeValueChangedListener();
                if (listener != null) {
                    listener.onValueChanged();
                }

            }
        });
        switcher.setChecked(SSApp.getInstance().isShowTitles());
        SeekBar lineSpacingSeekbar = (SeekBar) this.findCachedView(R.id.lineSpacingSelector);
        String lineSpacing = app.getPrefs().getString("lineSpacing", "1");
        // Example: a stored "1.5" gives 15 after scaling and rounding, so the progress is 5; the
        // default "1" gives 0. A value that doesn't parse as a float throws here.
        float lineSpacingPercentage = Float.parseFloat(lineSpacing);
        // The seek bar counts tenths above a spacing of 1.
        lineSpacingSeekbar.setProgress(kotlin.math.MathKt.roundToInt(lineSpacingPercentage * 10) - 10);
        lineSpacingSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the mapping above: progress 5 becomes 5 / 10f + 1 = 1.5, stored as
                // "1.5"; the float cast keeps the fraction, which integer division would drop.
                SSApp.getInstance().getPrefs().edit().putString("lineSpacing", String.valueOf((float) progress / 10 + 1)).apply();
                ThemeChooserView.OnThemeValueChangedListener listener = ThemeChooserView.this.getOnThemeValueChangedListener();
                if (listener != null) {
                    listener.onValueChanged();
                }
            }
        });
        // Nothing is stored here, since each control already saved its value when it changed.
        Button saveBtn = (Button) this.findCachedView(R.id.saveBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PopupWindow window = ThemeChooserView.this.getPopupWindow();
                if (window != null) {
                    window.dismiss();
                }
            }
        });
    }
}
