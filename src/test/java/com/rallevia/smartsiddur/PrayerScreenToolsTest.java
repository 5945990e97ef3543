/*
 * Exercises the tools inside a prayer screen by driving a real MainActivity under Robolectric.
 * open() writes preferences, builds the activity, fixes place and clock at 08:00 on 12 April 2027
 * in Jerusalem, and opens a screen from the menu. It stores the controller and activity in fields
 * that the helpers and the lifecycle steps use later. The helpers reach the screen's RecyclerView,
 * its generator rows and its toolbar menu. Most actions are followed by idling the main looper, so
 * posted work and layout run before an assertion.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.rallevia.smartsiddur.fragments.TfilaFragment;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.views.TouchImageView;
import com.rallevia.smartsiddur.views.ExtendedSpinner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** What a user does inside a prayer screen, one method per tool. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreenToolsTest {
  /**
   * Set by open(); the silent-mode test drives pause, stop, start and resume through it.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @After
  public void tearDown() {
    // RxJavaHooks.reset removes the scheduler hook the silent-mode test installs; preferences are
    // not reset here, and each test writes its own through open().
    DateTimeUtils.setCurrentMillisSystem();
    RxJavaHooks.reset();
  }

  /** Starts the app with a place, a fixed day and settings, and opens a prayer screen. */
  private TfilaFragment open(int menuId, String prefs) {
    // Preferences are written before the activity is built, so settings such as walkthrough, port
    // or awake are present when the activity and screen start.
    Start.writePrefs(RuntimeEnvironment.getApplication(), prefs);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // The screen opened below is generated for this fixed morning, since both the Joda clock and
    // the app date are set first.
    DateTime day = new DateTime(2027, 4, 12, 8, 0, DateTimeZone.forID("Asia/Jerusalem"));
    DateTimeUtils.setCurrentMillisFixed(day.getMillis());
    SSApp.getInstance().setDate(day);
    activity.openScreen(menuId);
    ShadowLooper.idleMainLooper();
    // The cast fails if the menu item opens anything other than a TfilaFragment.
    return (TfilaFragment) activity.getScreen();
  }

  private RecyclerView list(TfilaFragment screen) {
    return screen.getView().findViewById(R.id.recycler);
  }

  private List<TfilaRow> rows(TfilaFragment screen) {
    // The rows are fetched afresh on each call, because option changes and new settings regenerate
    // them.
    return screen.getGenerator().getRows();
  }

  /**
   * Linear search by exact title; -1 when absent, which tests use to show that a row was removed.
   */
  private int indexOf(TfilaFragment screen, String title) {
    for (int i = 0; i < rows(screen).size(); i++) {
      if (rows(screen).get(i).getTitle().equals(title)) {
        return i;
      }
    }
    return -1;
  }

  /** The first collapsed row other than the menora (which opens a dialog instead). */
  private int collapsedRow(TfilaFragment screen) {
    // Returns -1 when every row is expanded or is the menora; callers index with the result
    // directly.
    for (int i = 0; i < rows(screen).size(); i++) {
      if (rows(screen).get(i).getExpandState() == ExpandState.COLLAPSED
          && !rows(screen).get(i).getTitle().equals(activity.getString(R.string.menora))) {
        return i;
      }
    }
    return -1;
  }

  /** Scrolls a row into view and gives its view. */
  private View rowView(TfilaFragment screen, int index) {
    // A holder exists only for a laid-out row, so the list is scrolled and the looper idled first;
    // otherwise findViewHolderForAdapterPosition gives null and the next line throws.
    list(screen).scrollToPosition(index);
    ShadowLooper.idleMainLooper();
    return list(screen).findViewHolderForAdapterPosition(index).itemView;
  }

  private boolean shown(TfilaFragment screen, int index) {
    LinearLayoutManager layout = (LinearLayoutManager) list(screen).getLayoutManager();
    // Inclusive check against the first and last positions the layout manager shows, partly
    // visible rows included.
    return layout.findFirstVisibleItemPosition() <= index
        && index <= layout.findLastVisibleItemPosition();
  }

  private void menu(TfilaFragment screen, int id) {
    Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
    // Performs the toolbar item as if the user chose it, with no flags.
    toolbar.getMenu().performIdentifierAction(id, 0);
    ShadowLooper.idleMainLooper();
  }

  private void touch(View view, int action, long downTime, long time) {
    // A single-pointer event at (100, 100) with no meta state; the caller supplies down and event
    // times so a sequence can be timed.
    MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, 100, 0);
    view.dispatchTouchEvent(event);
    // Returns the event to MotionEvent's pool once it has been dispatched.
    event.recycle();
  }

  @Test
  public void theSectionSpinnerScrollsToItsRowAndFollowsTheScroll() {
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false");
    ExtendedSpinner spinner = screen.getView().findViewById(R.id.toolbar_spinner);
    int last = spinner.getCount() - 1;
    assertTrue(spinner.getCount() > 3);
    // The last spinner entry is its section's 1-based row number as text, so subtracting one gives
    // the row index; the row just above it must start off screen.
    int row = Integer.parseInt((String) spinner.getAdapter().getItem(last)) - 1;
    assertFalse(shown(screen, row - 1));
    // A choice from code (as the scroll makes) does not move the list; the user's choice does.
    spinner.setSelection(last);
    ShadowLooper.idleMainLooper();
    assertFalse(shown(screen, row - 1));
    // Selecting 1 first makes the next selection of last a real change, since a Spinner reports no
    // selection when the position stays the same.
    spinner.setSelection(1);
    ShadowLooper.idleMainLooper();
    // Marking the spinner user-touched makes the next selection count as the user's, and that
    // choice scrolls the list.
    spinner.setUserTouched(true);
    spinner.setSelection(last);
    ShadowLooper.idleMainLooper();
    assertTrue(shown(screen, row - 1));
    // Scrolling back to the top moves the spinner to the first section.
    list(screen).scrollToPosition(0);
    ShadowLooper.idleMainLooper();
    // After the jump to the top, a one-pixel scroll makes the list report a scroll, after which
    // the spinner must show section 0.
    list(screen).scrollBy(0, 1);
    ShadowLooper.idleMainLooper();
    assertEquals(0, spinner.getSelectedItemPosition());
    // After scrolling down, picking the first section (key 1, row 0) goes back to it.
    spinner.setUserTouched(true);
    // The touched flag is set again before each user choice.
    spinner.setSelection(last);
    ShadowLooper.idleMainLooper();
    spinner.setUserTouched(true);
    spinner.setSelection(0);
    ShadowLooper.idleMainLooper();
    assertTrue(shown(screen, 0));
    // The toolbar goes up as the list scrolls down, and comes back as it scrolls up.
    View bar = screen.getView().findViewById(R.id.toolbarContainer);
    // Two 300-pixel moves down push the toolbar container above its resting place.
    for (int dy : new int[] {300, 300}) {
      list(screen).scrollBy(0, dy);
    }
    assertTrue(bar.getTranslationY() < 0);
    // Three 300-pixel moves up exceed the 600 moved down, so the container must come back exactly
    // to a translation of 0.
    for (int dy : new int[] {-300, -300, -300}) {
      list(screen).scrollBy(0, dy);
    }
    assertEquals(0, bar.getTranslationY(), 0);
  }

  @Test
  public void aTitleTogglesItsRowAndTheRepetitionMarkerJumpsBackToTheAmida() {
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false");
    int collapsed = collapsedRow(screen);
    // A click on the title layout flips the row from COLLAPSED to EXPAND; a second click on the
    // rebound view flips it back.
    rowView(screen, collapsed).findViewById(R.id.tfila_title_layout).performClick();
    assertEquals(ExpandState.EXPAND, rows(screen).get(collapsed).getExpandState());
    rowView(screen, collapsed).findViewById(R.id.tfila_title_layout).performClick();
    assertEquals(ExpandState.COLLAPSED, rows(screen).get(collapsed).getExpandState());

    // Shacharit loses its Shema and Amida rows (ShacharitShmaGenerator fills rows, not rows2),
    // so the marker is tried on Mincha.
    activity.openScreen(R.id.mincha_menu);
    ShadowLooper.idleMainLooper();
    screen = (TfilaFragment) activity.getScreen();
    int repeat = indexOf(screen, "repeat");
    int amida = indexOf(screen, activity.getString(R.string.amida));
    // The marker must sit more than three rows after the Amida title, so reaching the Amida proves
    // a real jump back.
    assertTrue(repeat > amida + 3);
    // Clicking the marker's hazara view scrolls back to the Amida, expands the Kedusha row and
    // collapses the b18Title row.
    rowView(screen, repeat).findViewById(R.id.hazara).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shown(screen, amida));
    assertEquals(ExpandState.EXPAND,
        rows(screen).get(indexOf(screen, activity.getString(R.string.kdushaTitle))).getExpandState());
    assertEquals(ExpandState.COLLAPSED,
        rows(screen).get(indexOf(screen, activity.getString(R.string.b18Title))).getExpandState());

    // A row without text, bound to a view that showed text, shows none.
    int empty = 0;
    // Finds the first row with empty text that is not the marker; the loop would run past the end
    // if no such row exists.
    while (!TextUtils.isEmpty(rows(screen).get(empty).getText())
        || rows(screen).get(empty).getTitle().equals("repeat")) {
      empty++;
    }
    // The Amida row is laid out after the jump and shows text, so rebinding its holder to the
    // empty row shows whether stale text is cleared.
    RecyclerView.ViewHolder holder = list(screen).findViewHolderForAdapterPosition(amida);
    TextView text = holder.itemView.findViewById(R.id.tfila_row_text);
    assertFalse(TextUtils.isEmpty(text.getText()));
    list(screen).getAdapter().bindViewHolder(holder, empty);
    assertEquals("", text.getText().toString());
  }

  @Test
  public void theOptionsWriteTheSettingsAndRegenerateTheRows() {
    TfilaFragment screen = open(R.id.mincha_menu, "walkthrough=false");
    assertTrue(indexOf(screen, "repeat") >= 0);
    // Choosing Yahid sets the mode and regenerates Mincha without the repetition row.
    menu(screen, R.id.option_yahid);
    assertEquals(SSApp.TfilaMode.YAHID, SSApp.getInstance().getTfilaMode());
    assertEquals(-1, indexOf(screen, "repeat"));
    // Choosing the checked mode again only unchecks it.
    menu(screen, R.id.option_yahid);
    assertEquals(SSApp.TfilaMode.YAHID, SSApp.getInstance().getTfilaMode());
    // Going back to normal brings the repeat row back.
    menu(screen, R.id.option_normal);
    assertTrue(indexOf(screen, "repeat") >= 0);
    // Avel and no-Tahanun are separate options that can both be on.
    menu(screen, R.id.option_avel);
    menu(screen, R.id.option_no_tahanun);
    assertTrue(SSApp.getInstance().isAvel() && SSApp.getInstance().isNoTahanun());
  }

  /** Rows rebuilt on the settings screen's result (request 63) are shown at once. */
  @Test
  public void rowsRebuiltOnTheSettingsResultAreShown() {
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false");
    String shown = Start.texts(rowView(screen, 0));
    // The nusach changes in the preferences, then the settings result is delivered with code 63,
    // RESULT_OK and no data; the first row's text must differ once the looper runs.
    Start.writePrefs(activity, "nusach=EDOT");
    activity.onActivityResult(63, android.app.Activity.RESULT_OK, null);
    ShadowLooper.idleMainLooper();
    assertFalse(shown.equals(Start.texts(rowView(screen, 0))));
  }

  @Test
  public void theThemeChooserChangesTheColoursAndTextAtOnce() {
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false");
    menu(screen, R.id.theme_menu);
    // The theme chooser is the most recent PopupWindow the application has shown.
    PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    View chooser = popup.getContentView();
    ((Switch) chooser.findViewById(R.id.darkModeSwitcher)).setChecked(true);
    ((SeekBar) chooser.findViewById(R.id.lineSpacingSelector)).setProgress(5);
    ((Spinner) chooser.findViewById(R.id.fontSelector)).setSelection(1);
    ((Switch) chooser.findViewById(R.id.titlesSwitcher)).setChecked(true);
    // The controls above turn dark mode on, set line spacing progress to 5, pick font 1 and turn
    // titles on; idling the looper applies them to the list.
    ShadowLooper.idleMainLooper();
    // Dark mode paints the list black and the row text white.
    assertEquals(activity.getColor(android.R.color.black),
        ((ColorDrawable) list(screen).getBackground()).getColor());
    TextView text = rowView(screen, 0).findViewById(R.id.tfila_row_text);
    assertEquals(activity.getColor(android.R.color.white), text.getCurrentTextColor());
    // Progress 5 gives a line spacing multiplier of 1.5, matched to within 0.01.
    assertEquals(1.5f, text.getLineSpacingMultiplier(), 0.01f);
    // Font choice 1 maps to FontType.values()[1], loaded through SSApp.
    assertEquals(SSApp.getInstance().loadTypeface(SSApp.FontType.values()[1]), text.getTypeface());
    assertEquals(View.VISIBLE, rowView(screen, 0).findViewById(R.id.tfila_title_layout).getVisibility());
    // The choice is also saved as the string DARK under the "theme" key.
    assertEquals("DARK", SSApp.getInstance().getPrefs().getString("theme", ""));
    // The theme item again closes the chooser.
    menu(screen, R.id.theme_menu);
    assertFalse(popup.isShowing());
  }

  @Test
  public void shareAutoScrollVolumeKeysPinchAndLongPress() {
    // long_press enables the long-press section list, awake keeps the screen on and port locks
    // portrait, as the assertions below check.
    TfilaFragment screen = open(R.id.mincha_menu,
        "walkthrough=false,long_press=true,awake=true,port=true");
    assertTrue(screen.getView().getKeepScreenOn());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    menu(screen, R.id.menu_item_share);
    // Sharing starts a chooser that wraps an ACTION_SEND intent, whose text is the share_message
    // string.
    Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(activity.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));

    // Two fingers spreading apart enlarge the font.
    RecyclerView list = list(screen);
    float size = SSApp.getInstance().getFontSize();
    long t = SystemClock.uptimeMillis();
    // Two pointers with ids 0 and 1; the first event puts the second finger down at pointer index
    // 1, and two moves follow.
    MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(),
        new MotionEvent.PointerProperties()};
    fingers[1].id = 1;
    int[] spans = {200, 300, 400};
    for (int i = 0; i < spans.length; i++) {
      MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
      MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
      a.x = 100;
      a.y = 100;
      b.x = 100;
      // The second finger sits below the first at spans of 200, 300, then 400 pixels, 20 ms apart,
      // so the pinch spreads by 200 pixels.
      b.y = 100 + spans[i];
      int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
          : MotionEvent.ACTION_MOVE;
      MotionEvent event = MotionEvent.obtain(t, t + 20 * i, action, 2, fingers,
          new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
      list.dispatchTouchEvent(event);
    }
    assertTrue(SSApp.getInstance().getFontSize() > size);

    // A long press opens the section list.
    touch(list, MotionEvent.ACTION_CANCEL, t, t + 100);
    t = SystemClock.uptimeMillis();
    // The cancel just sent ended the pinch, so this down starts a fresh touch; idling a second
    // with the finger still down passes the long-press timeout.
    touch(list, MotionEvent.ACTION_DOWN, t, t);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow()
        .isShowing());
    touch(list, MotionEvent.ACTION_UP, t, t + 1000);

    // The volume keys keep their work until auto-scroll runs.
    KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
    // The scroll value stays at 10 after volume up here.
    activity.dispatchKeyEvent(up);
    assertEquals(10, SSApp.getInstance().getScrollValue());
    t = SystemClock.uptimeMillis();
    // Two taps 150 ms apart, each 50 ms long, form a double tap; the loop below waits for
    // auto-scroll to begin.
    touch(list, MotionEvent.ACTION_DOWN, t, t);
    touch(list, MotionEvent.ACTION_UP, t, t + 50);
    touch(list, MotionEvent.ACTION_DOWN, t + 150, t + 150);
    touch(list, MotionEvent.ACTION_UP, t + 150, t + 200);
    // Scrolling begins with the first tick (the list's smooth scroll is not run here).
    boolean scrolling = false;
    // Runs queued main-looper tasks one at a time, at most ten, until dispatchKeyEvent reports the
    // volume key handled.
    for (int i = 0; i < 10 && !scrolling; i++) {
      Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
      scrolling = activity.dispatchKeyEvent(up);
    }
    assertTrue(scrolling);
    // The handled press raises the scroll value by 2, from 10 to 12, and shows it in a toast;
    // volume down then brings it back to 10.
    assertEquals(12, SSApp.getInstance().getScrollValue());
    assertEquals("12", ShadowToast.getTextOfLatestToast());
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    assertEquals(10, SSApp.getInstance().getScrollValue());

  }

  @Test
  public void silentModeSilencesTheRingerAndGivesItBack() {
    // A TestScheduler replaces the computation scheduler, so delayed work on it runs only when the
    // test advances the clock.
    TestScheduler clock = new TestScheduler();
    RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.AUDIO_SERVICE);
    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    // With silent_mode=ALWAYS the ringer goes silent as soon as the prayer screen opens.
    open(R.id.mincha_menu, "walkthrough=false,silent_mode=ALWAYS");
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    // Stopping the activity, then advancing two minutes, lets the delayed restore run and gives
    // back the normal ringer.
    controller.pause().stop();
    clock.advanceTimeBy(2, TimeUnit.MINUTES);
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

    // ASK asks first; yes silences.
    Start.writePrefs(RuntimeEnvironment.getApplication(), "silent_mode=ASK");
    // The activity returns with ASK written; opening Shacharit shows an AlertDialog and leaves the
    // ringer alone until it is answered.
    controller.start().resume();
    activity.openScreen(R.id.shacharit_menu);
    android.support.v7.app.AlertDialog dialog =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    // The positive button silences the ringer once the looper runs.
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
  }

  @Test
  public void theWalkthroughShowsOnceWhenAPrayerScreenFirstOpens() {
    // Unlike the other tests, no walkthrough=false is written, so the walkthrough dialog fragment
    // must be present and showing after open.
    TfilaFragment screen = open(R.id.shacharit_menu, "");
    DialogFragment walkthrough = (DialogFragment)
        activity.getSupportFragmentManager().findFragmentByTag("walkthrough");
    assertNotNull(walkthrough);
    assertTrue(walkthrough.getDialog().isShowing());
    walkthrough.dismiss();
    ShadowLooper.idleMainLooper();
    // After dismissal, opening Mincha adds no new walkthrough fragment.
    activity.openScreen(R.id.mincha_menu);
    ShadowLooper.idleMainLooper();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("walkthrough"));
  }

  @Test
  public void aMenoraRowOpensItsPhotoInAZoomableView() {
    // The menora row is looked up with the Edot nusach on this day.
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false,nusach=EDOT");
    int menora = indexOf(screen, activity.getString(R.string.menora));
    assertTrue(menora >= 0);
    // the row shows its title only
    assertEquals(View.GONE,
        rowView(screen, menora).findViewById(R.id.tfila_row_text).getVisibility());
    // Clicking the title opens a dialog fragment tagged "menora" instead of expanding the row; its
    // TouchImageView must hold a drawable.
    rowView(screen, menora).findViewById(R.id.tfila_title_layout).performClick();
    ShadowLooper.idleMainLooper();
    DialogFragment dialog = (DialogFragment)
        activity.getSupportFragmentManager().findFragmentByTag("menora");
    assertTrue(dialog.getDialog().isShowing());
    TouchImageView photo = dialog.getView().findViewById(R.id.menoraPhoto);
    assertNotNull(photo.getDrawable());
  }

  @Test
  public void aNewActiveLocationRegeneratesTheRowsAndSaysSo() {
    TfilaFragment screen = open(R.id.shacharit_menu, "walkthrough=false");
    int collapsed = collapsedRow(screen);
    // Expanding a row by hand lets the test detect the rebuild, which leaves the row collapsed
    // again.
    rows(screen).get(collapsed).setExpandState(ExpandState.EXPAND);
    Location place = new Location();
    place.setName("Haifa");
    place.setLatitude(32.79);
    place.setLongitude(34.99);
    place.setZoneName("Asia/Jerusalem");
    place.setInIsrael(true);
    // Saving a new place keeps the same screen fragment but regenerates its rows and puts the
    // location_has_changed text somewhere in the window.
    activity.saveLocation(place);
    ShadowLooper.idleMainLooper();
    assertEquals(screen, activity.getScreen());
    assertEquals(ExpandState.COLLAPSED, rows(screen).get(collapsed).getExpandState());
    assertTrue(Start.texts(activity.getWindow().getDecorView())
        .contains(activity.getString(R.string.location_has_changed)));
  }
}
