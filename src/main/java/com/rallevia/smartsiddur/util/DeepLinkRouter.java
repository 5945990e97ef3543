package com.rallevia.smartsiddur.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallevia.smartsiddur.MainActivity;

/** Turns an in-app link (prayer/&lt;menu id&gt;, zmanim) into the Intent that opens that screen. */
public class DeepLinkRouter {
  public static final DeepLinkRouter instance = new DeepLinkRouter();

  /**
   * The link travels as the intent's data, and MainActivity.handleIntent reads its path.
   */
  public Intent build(Uri uri, Context context) {
    return new Intent(context, MainActivity.class).setData(uri);
  }
}
