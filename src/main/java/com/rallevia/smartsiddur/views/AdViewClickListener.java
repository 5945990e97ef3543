/*
 * Opens the ad through AdDialogHelper when the ad view is clicked, the same action as the dialog's
 * positive button.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.view.View;

import com.rallevia.smartsiddur.model.Ad;

final class AdViewClickListener implements View.OnClickListener {
    final Context context;
    final Ad ad;

    AdViewClickListener(Context context, Ad ad) {
        this.context = context;
        this.ad = ad;
    }

    @Override
    public final void onClick(View view) {
        AdDialogHelper.openAd(AdDialogHelper.instance, context, ad);
    }
}
