package com.rallevia.smartsiddur;

import android.support.v7.app.AppCompatActivity;

/** The reminders screen. */
public class NotificationsActivity extends AppCompatActivity {
  /** What a reminder is for; its id is stored with the reminder and shown as its title. */
  public enum Occasion {
    OMER("omer");

    private final String id;

    Occasion(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
