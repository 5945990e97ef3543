package com.rallevia.smartsiddur.util;

import android.app.Application;

public class SSApp extends Application {
  private static SSApp instance;

  public static SSApp getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
