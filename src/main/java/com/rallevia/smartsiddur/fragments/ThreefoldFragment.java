/*
 * Lists a bracha text built by a ThreefoldGenerator, letting the user choose which bracha
 * categories it covers from checkable toolbar options. The factory always starts with MEZONOT
 * alone and stores the generator in the arguments bundle under the key "generator". Clicking a
 * category option flips its check, rebuilds selectedCategories from the three option items, then
 * replaces the generator, regenerates it and refreshes the adapter. When the view is created and
 * when the fragment attaches, the code asks the menu to open the options submenu without closing
 * the menu.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.other.ThreefoldGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a {@link TfilaFragment} with the {@link ThreefoldGenerator} as the
 * underlying builder.
 */
public final class ThreefoldFragment extends TfilaFragment {
    /**
     * Filled from the checked menu options by readSelectedCategories before every regeneration,
     * so the initial capacity of 3 matches the three options.
     */
    private List<SSApp.BrachaMode> selectedCategories = new ArrayList<>(3);

    /**
     * The single shared factory; its private constructor allows no other instance.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
            // Prevent instantiation
        }

        /**
         * The first selection is MEZONOT alone, whatever the menu's checked states are.
         */
        public ThreefoldFragment newInstance() {
            ArrayList<SSApp.BrachaMode> selectedCategories = new ArrayList<>();
            selectedCategories.add(SSApp.BrachaMode.MEZONOT);

            ThreefoldFragment fragment = new ThreefoldFragment();
            Bundle args = new Bundle();
            args.putParcelable(
                    "generator",
                    new ThreefoldGenerator(selectedCategories, ExpandState.NONE));
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected void setupMenu() {
        toolbar.inflateMenu(R.menu.treefold);

        toolbar.getMenu().findItem(R.id.options).setVisible(true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            shareTfila();
            return true;

        } else if (item.getItemId() == R.id.theme_menu) {
            showThemePopup();
            return true;

        } else if (item.getItemId() == R.id.options) {
            // Returning false leaves the click unconsumed, so the menu's own handling of the
            // options item goes ahead.
            return false;

        } else {
            // Any other item is treated as a category option; its check is flipped here, before
            // reading the states, so readSelectedCategories sees the new value.
            item.setChecked(!item.isChecked());
            readSelectedCategories();
            // With no adapter yet, the selection list still updates but the generator is left as
            // it was.
            if (adapter != null) {
                generator = new ThreefoldGenerator(selectedCategories, ExpandState.NONE);
                generator.generate();
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    // Rebuilds the selected categories from the checked menu options.
    private void readSelectedCategories() {
        selectedCategories.clear();
        if (toolbar.getMenu().findItem(R.id.option_mezonot).isChecked()) {
            selectedCategories.add(SSApp.BrachaMode.MEZONOT);
        }

        if (toolbar.getMenu().findItem(R.id.option_gefen).isChecked()) {
            selectedCategories.add(SSApp.BrachaMode.GEFEN);
        }

        if (toolbar.getMenu().findItem(R.id.option_fruit).isChecked()) {
            selectedCategories.add(SSApp.BrachaMode.FRUITS);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Syncs the list with the check states of the freshly set up menu before opening the
        // options submenu.
        readSelectedCategories();

        if (isAdded()) {
            toolbar.getMenu().performIdentifierAction(R.id.options, Menu.FLAG_PERFORM_NO_CLOSE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The toolbar, or its menu, may not exist yet at attach time, in which case nothing is
        // opened.
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                menu.performIdentifierAction(R.id.options, Menu.FLAG_PERFORM_NO_CLOSE);
            }
        }
    }

}
