/*
 * Shows a themed menorah picture full screen in a frameless, untitled dialog, using a zoomable
 * TouchImageView. When closed, it passes its dismissal on to a listener given to newInstance.
 */
package com.rallevia.smartsiddur.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.views.TouchImageView;

public class MenoraDialogFragment extends DialogFragment {
    /**
     * The image is chosen by the current theme through this attribute and resolved in
     * onViewCreated.
     */
    private int[] photoAttrs = new int[] { R.attr.menora_photo };
    private DialogInterface.OnDismissListener dismissListener;
    private TouchImageView photo;

    public static MenoraDialogFragment newInstance(DialogInterface.OnDismissListener dismissListener) {
        MenoraDialogFragment fragment = new MenoraDialogFragment();
        // Kept in a plain field, not in the arguments, so a fragment the system recreates has no
        // listener; onDismiss checks for null.
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lamnatseach, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Index 0 is the only requested attribute, menora_photo. The array is recycled once the
        // drawable is read.
        TypedArray a = getActivity().obtainStyledAttributes(photoAttrs);
        photo = view.findViewById(R.id.menoraPhoto);
        photo.setImageDrawable(a.getDrawable(0));
        a.recycle();
        // The screen stays on only while the app's awake setting is on.
        photo.setKeepScreenOn(SSApp.getInstance().isAwake());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set. Here it is requested right
        // after the dialog is created, before the dialog gets its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

}
