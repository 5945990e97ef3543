/*
 * Builds the ad dialog and handles the clicks on it. createDialog inflates the ad layout, fills in
 * the image and text, and logs a shown event. It wires both the view and the positive button to
 * openAd, which logs a clicked event and then launches a VIEW intent for the ad's target address.
 * Both click listeners use the single instance.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Ad;
import com.rallevia.smartsiddur.util.analytics.AnalyticsManager;
import com.squareup.picasso.Picasso;

public final class AdDialogHelper {

    public static final AdDialogHelper instance = new AdDialogHelper();

    private AdDialogHelper(){}

    /**
     * Builds a dialog that shows the given ad.
     *
     * @param context the context to build the dialog with
     * @param ad the ad to show
     * @return a new {@link AlertDialog}, ready to be displayed.
     */
    public final AlertDialog createDialog(final Context context, Ad ad) {
        final View view = LayoutInflater.from(context).inflate(R.layout.ad_view, null);
        // The whole ad view is clickable as well as the button, and either one opens the ad.
        view.setOnClickListener(new AdViewClickListener(context, ad));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(ad.getAction(), new AdDialogClickListener(context, ad))
                .create();

        // load the ad image
        Picasso.with(context)
                .load(ad.getImage())
                .into((ImageView) view.findViewById(R.id.image));
        ((TextView) view.findViewById(R.id.text)).setText(ad.getMessage());

        // track shown
        new AnalyticsManager("Ad")
                .setParam("id", ad.getId(), false)
                .setParam("shown", true)
                .send();

        // Returned without being shown, although the shown event above was already sent when the
        // dialog was built.
        return dialog;
    }

    public static final void openAd(AdDialogHelper receiver, Context context, Ad ad) {
        receiver.trackClickAndOpen(context, ad);
    }

    private void trackClickAndOpen(Context context, Ad ad) {
        new AnalyticsManager("Ad")
                .setParam("id", ad.getId(), false)
                .setParam("clicked", true)
                .send();

        // Runs after the click event is sent and opens whatever app handles the ad's target URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getGoTo())));
    }

}
