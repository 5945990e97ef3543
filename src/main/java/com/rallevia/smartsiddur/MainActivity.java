package com.rallevia.smartsiddur;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.List;

/** The app's one host: a navigation drawer whose items open the screens. */
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {
  private DrawerLayout drawer;
  private NavigationView navigation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawer = findViewById(R.id.drawer_layout);
    navigation = findViewById(R.id.nav_view);
    navigation.setNavigationItemSelectedListener(this);
    setupToolbar((Toolbar) findViewById(R.id.toolbar), true);
    if (savedInstanceState == null) {
      handleIntent(getIntent());
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handleIntent(intent);
  }

  /** Opens the screen a deep link names: prayer/&lt;menu id&gt; or zmanim. */
  private void handleIntent(Intent intent) {
    Uri uri = intent.getData();
    if (uri == null) {
      return;
    }
    List<String> segments = uri.getPathSegments();
    String name = segments.size() > 1 && "prayer".equals(segments.get(0)) ? segments.get(1)
        : segments.size() == 1 ? segments.get(0) + "_menu" : null;
    int id = name == null ? 0 : getResources().getIdentifier(name, "id", getPackageName());
    if (id != 0) {
      openScreen(id);
    }
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    drawer.closeDrawers();
    return openScreen(item.getItemId());
  }

  /** Shows the screen of a navigation item; false when no screen has that id. */
  public boolean openScreen(int id) {
    Fragment screen = createScreen(id);
    if (screen == null) {
      return false;
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen)
        .commitNow();
    navigation.setCheckedItem(id);
    return true;
  }

  private Fragment createScreen(int id) {
    return null;
  }

  public Fragment getScreen() {
    return getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** Installs a prayer screen's toolbar: the screen keeps its own menu. */
  public void setToolbar(Toolbar toolbar) {
    setupToolbar(toolbar, false);
  }

  /** Gives a screen's toolbar the drawer button; asActionBar also makes it the action bar. */
  public void setupToolbar(Toolbar toolbar, boolean asActionBar) {
    if (asActionBar) {
      setSupportActionBar(toolbar);
    }
    toolbar.setNavigationIcon(R.drawable.ic_menu);
    toolbar.setNavigationContentDescription(R.string.app_name);
    toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
  }
}
