/*
 * Shows a dialog holding a WebView with a local places page, and reports the place the user picks
 * as latitude and longitude. The page is loaded with the localized search hint as its search_term
 * query parameter. JavaScript is enabled on the WebView and LocationBridge is exposed to the page
 * as "Android". When the page calls onLocationSet with a JSON string, the bridge reads the
 * coordinates and passes them to the host context if that context implements LocationListener2.
 * The WebView is destroyed before the view cache is cleared.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ElavationService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationAutocompleteFragment extends DialogFragment {
    /**
     * Set only in onAttach, and only when the host context implements the interface; otherwise it
     * stays null and selections are dropped.
     */
    private LocationListener2 listener;
    private HashMap viewCache;

    public interface LocationListener2 {
        void onLocationSelected(ElavationService.LatLng latLng);
    }

    public final class LocationBridge {
        @JavascriptInterface
        public final void onLocationSet(String placeJson) throws JSONException {
            Log.d("onLocationSet", placeJson);
            JSONObject latLng = new JSONObject(placeJson).getJSONObject("latlng");
            double lat = latLng.getDouble("lat");
            double lng = latLng.getDouble("lng");
            LocationListener2 listener = LocationAutocompleteFragment.this.getListener();
            if (listener != null) {
                listener.onLocationSelected(new ElavationService.LatLng(lat, lng));
            }
        }
    }

    public final LocationListener2 getListener() {
        return this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_location_autocomplete, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((WebView) findCachedView(R.id.autoCompleteWebView)).loadUrl("file:///android_asset/places.html?search_term=" + getString(R.string.search_location));
        ((WebView) findCachedView(R.id.autoCompleteWebView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findCachedView(R.id.autoCompleteWebView)).addJavascriptInterface(new LocationBridge(), "Android");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LocationListener2) {
            this.listener = (LocationListener2) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((WebView) findCachedView(R.id.autoCompleteWebView)).destroy();
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Same lookup as the other dialogs: it caches each id's view, returns null while there is no
     * root view, and searches again for ids whose stored result was null.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
