/*
 * Opens the ad through AdDialogHelper when a dialog button is pressed, whichever button it is,
 * using the context and ad fixed at construction.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.content.DialogInterface;

import com.rallevia.smartsiddur.model.Ad;

final class AdDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final Ad ad;

    AdDialogClickListener(Context context, Ad ad) {
        this.context = context;
        this.ad = ad;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdDialogHelper.openAd(AdDialogHelper.instance, context, ad);
    }
}
