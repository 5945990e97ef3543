/*
 * Fills a recycled list row from a TfilaRow: a title bar with an expand icon, a body text inside
 * an ExpandableLayout, and a separate hazaraView used for rows titled "repeat". The holder
 * resolves its icons and colours once in the constructor. bind then reads the app-wide settings in
 * SSApp on every call: theme, font, font size, the show-titles flag and the "lineSpacing"
 * preference. Because the view is reused, bind sets visibility, text, colour and click handlers
 * afresh each time. Taps on the title bar or on hazaraView pass the bound position to
 * OnRowClickListener.
 */
package com.rallevia.smartsiddur.views;

import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TfilaViewHolder extends RecyclerView.ViewHolder {
    private View hazaraView;
    private View titleLayout;
    private TextView titleView;
    private TextView textView;


    /**
     * Theme attributes resolved in the constructor; bind uses index 0 as the icon of a collapsed
     * row and index 1 as the icon of an expanded row.
     */
    private int[] attrs = new int[]{
            R.attr.ic_expand,
            R.attr.ic_collapse,
            R.attr.menora_photo
    };
    private ImageView expandIcon;
    private ExpandableLayout expandLayout;
    private TypedArray iconAttrs;
    private OnRowClickListener listener;
    private Map<Integer, ExpandState> rowStates;
    private int blackColor;
    private int whiteColor;
    private int transparentColor;

    public TfilaViewHolder(View itemView, OnRowClickListener listener) {
        super(itemView);
        hazaraView = itemView.findViewById(R.id.hazara);
        titleLayout = itemView.findViewById(R.id.tfila_title_layout);
        titleView = (TextView) itemView.findViewById(R.id.tfila_row_title);
        textView = (TextView) itemView.findViewById(R.id.tfila_row_text);
        expandIcon = (ImageView) itemView.findViewById(R.id.tfila_row_expand);
        expandLayout = (ExpandableLayout) itemView.findViewById(R.id.expandLayout);
        // Resolved against the item view's context, so the icons follow that context's theme; bind
        // reads from this array instead of resolving the attributes for each row.
        iconAttrs = itemView.getContext().obtainStyledAttributes(attrs);
        this.listener = listener;
        rowStates = new HashMap<>();
        // Plain colours are taken from the application context once per holder; bind picks white
        // or black text by theme, and the transparent colour for rows with no expand state.
        transparentColor = ContextCompat.getColor(SSApp.getInstance().getContext(), android.R.color.transparent);
        blackColor = ContextCompat.getColor(SSApp.getInstance().getContext(), android.R.color.black);
        whiteColor = ContextCompat.getColor(SSApp.getInstance().getContext(), android.R.color.white);
    }

    public void bind(TfilaRow row, final int position) {
        // The menora row is recognised by comparing the title with the localised string resource,
        // so any other title is treated as an ordinary row.
        boolean isMenora = row.getTitle().equals(SSApp.getInstance().getString(R.string.menora));
        textView.setTextColor(SSApp.getInstance().getAppTheme().equals(SSApp.Theme.DARK) ? whiteColor : blackColor);

        // The title shows for expandable rows or when titles are switched on, and only for visible
        // rows; for example, a NONE row with titles off, or any row marked invisible, gets a GONE
        // title bar.
        if ((!row.getExpandState().equals(ExpandState.NONE) || SSApp.getInstance().isShowTitles()) && row.isVisible()) {
            titleView.setText(row.getTitle());
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        // Titles stay 6 units smaller than the body: with a font size of 20 the title is set to
        // 14, in sp because setTextSize(float) uses scaled pixels.
        titleView.setTextSize(SSApp.getInstance().getFontSize() - 6);

        if (isMenora) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        int containerColor;
        if (SSApp.getInstance().getAppTheme().equals(SSApp.Theme.DARK)) {
            containerColor = R.color.navigation_pressed_background;

        } else {
            containerColor = R.color.highlight_light;
        }
        // This writes COLLAPSED back into the row model, so the menora row cannot stay expanded
        // across binds.
        if (isMenora) {
            row.setExpandState(ExpandState.COLLAPSED);
        }
        // COLLAPSED and EXPAND differ only in the direction of the layout change and in the icon;
        // NONE opens the layout without animation, makes the text visible and hides the icon with
        // INVISIBLE, so the icon's space is kept.
        switch (row.getExpandState()) {
            case COLLAPSED:
                expandLayout.collapse();
                expandIcon.setVisibility(View.VISIBLE);
                expandIcon.setImageDrawable(iconAttrs.getDrawable(0));
                itemView.setBackgroundColor(ResourcesCompat.getColor(SSApp.getInstance().getResources(), containerColor, SSApp.getInstance().getTheme()));
                break;
            case EXPAND:
                expandLayout.expand();
                expandIcon.setVisibility(View.VISIBLE);
                expandIcon.setImageDrawable(iconAttrs.getDrawable(1));
                itemView.setBackgroundColor(ResourcesCompat.getColor(SSApp.getInstance().getResources(), containerColor, SSApp.getInstance().getTheme()));
                break;
            case NONE:
                expandLayout.expand(false);
                textView.setVisibility(View.VISIBLE);
                expandIcon.setVisibility(View.INVISIBLE);
                itemView.setBackgroundColor(transparentColor);
                break;
        }

        // The handler captures position at bind time and is replaced on every bind, so the
        // reported position is the one this row was last bound to.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onRowClick(position);
            }
        });

        rowStates.put(position, row.getExpandState());

        // The view is recycled: a row with empty text clears the text of the row shown before.
        if (!TextUtils.isEmpty(row.getText())) {
            // LinkMovementMethod makes links in the HTML clickable; other rows clear it so plain
            // text doesn't keep link handling left over from a recycled row.
            if (row.getText().contains("http")) {//including link
                textView.setMovementMethod(new LinkMovementMethod());
            } else {
                textView.setMovementMethod(null);
            }

            textView.setText(Html.fromHtml(row.getText()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SSApp.getInstance().getFontSize());
        } else {
            textView.setText("");
        }

        textView.setTypeface(SSApp.getInstance().getFont());
        // The spacing multiplier is stored as a string; if it doesn't parse, the error is logged
        // and the view keeps whatever spacing it had from an earlier bind.
        try {
            textView.setLineSpacing(0, Float.parseFloat(SSApp.getInstance().getPrefs().getString("lineSpacing", "1")));
        } catch (NumberFormatException e) {
            Log.e("Line Spacing", "Wrong Number Format", e);
        }
        // A row titled exactly "repeat" shows hazaraView in place of its text, and a tap on it
        // reports the same position as a title tap.
        if (row.getTitle().equals("repeat")) {
            hazaraView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            hazaraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRowClick(position);
                    }
                }
            });
        } else {
            hazaraView.setVisibility(View.GONE);
            // The menora row keeps its text hidden.
            textView.setVisibility(isMenora ? View.GONE : View.VISIBLE);
        }
    }

    public interface OnRowClickListener {
        void onRowClick(int position);
    }
}
