/*
 * Shows the shacharit prayer text from a fresh ShacharitGenerator passed under "generator", with
 * no calendar set here.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.shacharit.ShacharitGenerator;

public class ShacharitFragment extends TfilaFragment {

    public static ShacharitFragment newInstance() {
        ShacharitFragment fragment = new ShacharitFragment();
        ShacharitGenerator generator = new ShacharitGenerator();
        Bundle bundle = new Bundle();
        bundle.putParcelable("generator", generator);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupMenu() {
        super.setupMenu();
        // Called after the base menu setup, which is where the options item comes from.
        toolbar.getMenu().findItem(R.id.options).setVisible(true);
    }
}
