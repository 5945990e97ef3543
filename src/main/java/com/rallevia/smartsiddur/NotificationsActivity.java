package com.rallevia.smartsiddur;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.rallevia.smartsiddur.fragments.AddNotificationFragment;
import com.rallevia.smartsiddur.fragments.NotificationListFragment;

/**
 * The reminders screen: the signed-in user's reminders and a button that adds one. Reminders are
 * kept under the user's node, so with nobody signed in it asks for a sign-in and closes.
 */
public class NotificationsActivity extends AppCompatActivity {
  /** What a reminder is for; its id is stored with the reminder and shown as its title. */
  public enum Occasion {
    /**
     * The id string is what a reminder keeps, not the constant's name.
     */
    OMER("omer");

    private final String id;

    Occasion(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Checked before the layout is inflated. The return skips the rest of onCreate once finish()
    // is called.
    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
      Toast.makeText(this, R.string.notifications_sign_in, Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    setContentView(R.layout.activity_notifications);
    Toolbar toolbar = findViewById(R.id.notifications_toolbar);
    toolbar.setTitle(R.string.nav_notifications);
    findViewById(R.id.notification_add_button).setOnClickListener(
        v -> new AddNotificationFragment().show(getSupportFragmentManager(), "add_notification"));
    // After recreation the manager restores the list, so it is added only on first creation. The
    // button's listener is set every time because the views are new.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.notifications_content, new NotificationListFragment()).commit();
    }
  }
}
