/*
 * Shows a help dialog with a swipeable pager of walkthrough pages, one for each WalkthroughPage
 * constant, and a row of dot indicators. onViewCreated connects the pager adapter, registers this
 * fragment as the page listener and draws the dots; each page selection redraws them. onResume
 * sizes the dialog window to wrap its content.
 */
package com.rallevia.smartsiddur.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.UiUtils;

public class WalkthroughDialog extends DialogFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private LinearLayout dotsContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_walkthrough, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.walkthrough_pager);
        dotsContainer = (LinearLayout) view.findViewById(R.id.dots_container);
        pager.setAdapter(new WalkthroughPagerAdapter());
        pager.addOnPageChangeListener(this);
        // The first page is selected before the dots are drawn, so the first dot comes out filled.
        pager.setCurrentItem(0);
        updateDots();
    }

    /**
     * Rebuilds the indicator from scratch, with one dot per page: the current page is filled in
     * the primary colour and the rest use the transparent variant. For example, with four pages
     * and page 2 selected, the third dot is full.
     */
    private void updateDots() {
        dotsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            AwesomeFontTextView dot = new AwesomeFontTextView(getActivity());
            // 3 dp is converted to pixels for the screen density and applied to both sides of each
            // dot.
            int dotPadding = UiUtils.dpToPixels(getActivity(), 3);
            dot.setPadding(dotPadding, 0, dotPadding, 0);
            if (pager.getCurrentItem() == i) {
                dot.setText(R.string.font_dot_full);
                dot.setTextColor(getResources().getColor(R.color.primary));
            } else {
                dot.setText(R.string.font_dot);
                dot.setTextColor(getResources().getColor(R.color.primary_transparent));
            }
            dotsContainer.addView(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // resized only when a dialog exists.
        if (getDialog() != null) {
            // Copying the current attributes first means only width and height change.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getDialog().getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }

    private class WalkthroughPagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is inflated unattached and added here. The view itself is returned as
            // the page key, which is why isViewFromObject compares the view with that object.
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.walkthrough_item, container, false);
            TextView helpText = (TextView) itemView.findViewById(R.id.text);
            // Position indexes the enum's declaration order, so reordering the constants reorders
            // the pages.
            helpText.setText(WalkthroughPage.values()[position].stringId);
            ImageView helpIcon = (ImageView) itemView.findViewById(R.id.image);
            helpIcon.setImageResource(WalkthroughPage.values()[position].drawableId);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return WalkthroughPage.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Each constant pairs a help string with its drawable; the number of constants is the number
     * of pages and dots.
     */
    private enum WalkthroughPage {
        PINCH_TO_ZOOM(R.string.help_pinch, R.drawable.ic_pinch),
        LONG_TAP(R.string.long_tap, R.drawable.ic_long_tap),
        DOUBLE_TAP(R.string.double_tap_help, R.drawable.ic_double_tap),
        USE_VOLUME(R.string.use_volume_help, R.drawable.ic_volume);


        private int stringId;
        private int drawableId;

        WalkthroughPage(int stringId, int drawableId) {
            this.stringId = stringId;
            this.drawableId = drawableId;
        }
    }
}
