/*
 * Shows one prayer as a scrolling list of expandable rows that come from a TfilaGenerator passed
 * in through the fragment arguments. A toolbar spinner both follows the scroll position and drives
 * it. onViewCreated builds the toolbar, list, spinner and gesture detectors and then generates the
 * rows; menu options, location changes and activity results generate them again and refresh the
 * adapter. One touch listener sends pinches to font scaling and other gestures to double-tap auto
 * scroll and long-press spinner opening, while a handler moves the list in 100 ms steps whose size
 * the volume keys set. The ringer is made silent on a fresh start and restored two minutes after
 * the fragment stops, and unpaid users may see a randomly chosen active native ad read from the
 * Firebase database.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.rallevia.smartsiddur.MainActivity;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.NativeAd;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.model.listener.ScrollVisibilityListener;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.SilentDialogSettings;
import com.rallevia.smartsiddur.util.UiUtils;
import com.rallevia.smartsiddur.util.analytics.AnalyticsManager;
import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider;
import com.rallevia.smartsiddur.views.ExtendedSpinner;
import com.rallevia.smartsiddur.views.ThemeChooserView;
import com.rallevia.smartsiddur.views.ToolbarSpinnerAdapter;
import com.rallevia.smartsiddur.views.TfilaViewHolder;
import com.rallevia.smartsiddur.views.WalkthroughDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;


import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The fragment is its own toolbar menu, gesture and spinner listener, so the callbacks below read
 * and change its fields directly.
 */
public class TfilaFragment extends Fragment
    implements Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener,
    GestureDetector.OnGestureListener, ExtendedSpinner.OnSpinnerItemSelectedListener {
  /**
   * Read once, when the class loads, from the application's resources rather than the fragment's.
   */
  private static final int headerImageHeight = SSApp.getInstance()
      .getResources()
      .getDimensionPixelSize(R.dimen.flexible_space_image_height);
  protected Toolbar toolbar;
  protected View toolbarSpinnerView;
  protected TfilaGenerator generator;
  protected TfilaAdapter adapter;
  protected ToolbarSpinnerAdapter spinnerAdapter;
  protected ExtendedSpinner spinner;
  private Handler handler = new Handler();
  private View toolbarContainer;
  private View headerView;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private int statusBarHeight;
  private PopupWindow popup;

  /**
   * The last speed toast, cancelled before each new one so that rapid volume presses show only the
   * latest value.
   */
  private Toast toast;

  /**
   * True while auto scroll runs; ScrollHandler sets it on each step and setAutoScroll(false)
   * clears it.
   */
  private boolean scrolling;

  private GestureDetectorCompat gestureDetector;
  private ScaleGestureDetector scaleDetector;
  /**
   * True from the first scale step of a pinch until that touch ends, so the rest of the pinch is
   * not read as a tap or a long press.
   */
  private boolean zooming;

  private ToolbarAutoHider toolbarAutoHider;

  private ScrollHandler scrollHandler;

  /**
   * The pending ringer restore, started in onStop and cancelled in onStart.
   */
  private Subscription timerSubscription;

  private int blackColor;
  private int whiteColor;

  private FloatingActionButton adFab;
  /**
   * The ad on display; clicks and the button fade-in act only while it is set.
   */
  private NativeAd nativeAd;
  // the native ad's database read, ended with the view
  private Subscription adSubscription;
  // the ad image's target: Picasso holds it only weakly, so the fragment keeps it
  private Target adTarget;

  /**
   * Stores the generator in the arguments under "generator", the key onViewCreated reads it back
   * from, so it is still there when the fragment is recreated.
   */
  public static TfilaFragment newInstance(TfilaGenerator generator) {
    TfilaFragment fragment = new TfilaFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("generator", generator);
    fragment.setArguments(bundle);
    return fragment;
  }

  public TfilaGenerator getGenerator() {
    return generator;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tfila, container, false);
  }

  /**
   * Saves the list layout state and the spinner position under the keys onViewCreated restores,
   * along with the current ringer mode.
   */
  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
      savedInstanceState.putParcelable("classname.recycler.layout",
          layoutManager.onSaveInstanceState());
    }
    // spinner is read without a null check, so this expects onViewCreated to have run.
    savedInstanceState.putInt("spinner", spinner.getSelectedItemPosition());
    AudioManager audioManager =
        (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    savedInstanceState.putInt("silent_mode", audioManager.getRingerMode());
  }

  /**
   * ALWAYS silences the ringer at once, ASK leaves the choice to a dialog, and any other mode
   * changes nothing.
   */
  protected void applySilentMode() {
    switch (SSApp.getInstance().getSilentMode()) {

      case ALWAYS:
        SilentDialogSettings.Ringer.setSilent(getActivity());
        break;

      case ASK:
        UiUtils.showSilentModeDialog(getActivity());
        break;

      default:
        break;
    }
  }

  /**
   * Inflates the prayer menu and checks the items that match the stored settings, so the menu
   * opens in its saved state; the options item is hidden.
   */
  protected void setupMenu() {
    toolbar.inflateMenu(R.menu.tfila_menu);

    switch (SSApp.getInstance().getTfilaMode()) {
      case REGULAR:
        toolbar.getMenu().findItem(R.id.option_normal).setChecked(true);
        break;
      case CHAZAN:
        toolbar.getMenu().findItem(R.id.option_hazan).setChecked(true);
        break;
      case YAHID:
        toolbar.getMenu().findItem(R.id.option_yahid).setChecked(true);
        break;
    }

    if (SSApp.getInstance().isAvel()) {
      toolbar.getMenu().findItem(R.id.option_avel).setChecked(true);
    }

    if (SSApp.getInstance().isNoTahanun()) {
      toolbar.getMenu().findItem(R.id.option_no_tahanun).setChecked(true);
    }

    toolbar.getMenu().findItem(R.id.options).setVisible(false);
  }

  /**
   * Wires the screen in a fixed order: the spinner view is added to the toolbar before the spinner
   * is looked up in it, and the adapters exist before the rows are generated. With no generator in
   * the arguments it returns before generating, restoring state, adding the scroll listener,
   * loading an ad or applying the theme.
   */
  @Override public void onViewCreated(final View view, Bundle savedInstanceState) {
    // The locale is applied before the menu is inflated and titles are read, so they come out in
    // the chosen language.
    SSApp.getInstance().applyLocale();
    super.onViewCreated(view, savedInstanceState);

    toolbar = (Toolbar) view.findViewById(R.id.toolbar);

    setupMenu();
    ((MainActivity) getActivity()).setToolbar(toolbar);
    toolbar.setOnMenuItemClickListener(this);
    toolbarContainer = view.findViewById(R.id.toolbarContainer);

    if (SSApp.getInstance().isPort()) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    view.setKeepScreenOn(SSApp.getInstance().isAwake());

    blackColor = ResourcesCompat.getColor(SSApp.getInstance().getResources(), android.R.color.black,
        SSApp.getInstance().getTheme());
    whiteColor = ResourcesCompat.getColor(SSApp.getInstance().getResources(), android.R.color.white,
        SSApp.getInstance().getTheme());

    statusBarHeight = UiUtils.getStatusBarHeight(getActivity());
    headerView = view.findViewById(R.id.tfila_header_view);

    // Spinner position to select; it stays 0 unless saved state supplies one.
    int index = 0;
    toolbarAutoHider = new ToolbarAutoHider(getActivity(), 0, 1);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // The top padding is the status bar height plus the action bar height, so the first row starts
    // below the toolbar that overlays the list.
    recyclerView.setPadding(recyclerView.getPaddingLeft(),
        statusBarHeight + UiUtils.getActionBarHeight(getActivity()),
        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    adapter = new TfilaAdapter();
    recyclerView.setAdapter(adapter);

    spinnerAdapter = new ToolbarSpinnerAdapter();

    setupToolbarSpinner();
    spinner = (ExtendedSpinner) toolbarSpinnerView.findViewById(R.id.toolbar_spinner);
    spinner.setAdapter(spinnerAdapter);
    spinner.setOnItemSelectedListener(this);

    // Both detectors are fed only from touchListener, which decides which one sees each event.
    scaleDetector = new ScaleGestureDetector(getActivity(), new FontScaleListener());
    gestureDetector = new GestureDetectorCompat(getActivity(), this);
    gestureDetector.setOnDoubleTapListener(this);

    recyclerView.setOnTouchListener(touchListener);

    adFab = view.findViewById(R.id.adFab);

    generator = getArguments().getParcelable("generator");
    if (generator == null) {
      return;
    }
    // The rows must exist before the adapter is refreshed and before the generator's menu is read
    // for the spinner.
    generator.generate();

    adapter.notifyDataSetChanged();

    // Saved state restores the list position and the spinner index. The silent mode
    // is applied only on a fresh start, so recreation does not prompt or silence again.
    if (savedInstanceState != null && isAdded()) {

      Parcelable recyclerViewState = savedInstanceState.getParcelable("classname.recycler.layout");
      layoutManager.onRestoreInstanceState(recyclerViewState);

      index = savedInstanceState.getInt("spinner");
    } else {
      applySilentMode();
    }

    // Without a menu the spinner is hidden, and the toolbar shows the activity's action bar title
    // instead.
    if (generator.getMenu() != null) {
      spinnerAdapter.setItems(generator.getMenu());
      spinner.setSelection(index);
    } else {
      spinner.setVisibility(View.GONE);
      toolbar.setTitle(((MainActivity) getActivity()).getSupportActionBar().getTitle());
    }

    // Logs a screen event whose Prayer parameter is the generator's simple class name.
    new AnalyticsManager("Screen")
        .setParam("Prayer", (Object) generator.getClass().getSimpleName()).send();

    recyclerView.addOnScrollListener(
        new ScrollVisibilityListener(getActivity()) {
          // Moves the toolbar up by the scroll offset and keeps the spinner on the section in
          // view. Spinner ids are one-based row numbers, so with row 4 first visible id 5 is
          // looked up, and the selection changes only when a menu entry has that id.
          @Override public void onOffsetChanged(int y) {
            toolbarContainer.setTranslationY(-y);

            int currentRow = layoutManager.findFirstVisibleItemPosition();
            int menuItem = spinnerAdapter.positionOfId(currentRow + 1);

            if (menuItem != -1) {
              spinner.setSelection(menuItem, false);
            }
          }

          @Override public void onShow() {
            showToolbar();
            // The ad button fades back in only when an ad has been shown and the user still has
            // not paid.
            if (TfilaFragment.this.nativeAd != null && SSApp.getInstance().isNotPaid()) {
              adFab.animate().alpha(1f).start();
            }
          }

          @Override public void onHide() {
            hideToolbar();
            adFab.animate().alpha(0f).start();
          }
        });

    // Paid users never start the ad read, so nativeAd stays null and the button is never filled.
    if (SSApp.getInstance().isNotPaid()) {
      loadNativeAd(view);
    }

    updateTheme();
  }

  /**
   * Reads the native_ads list once from the Firebase database and hands it to showNativeAd; errors
   * are only logged. The click listener is set here, but clicks act only after an ad image has
   * been shown.
   */
  private void loadNativeAd(View view) {
    //noinspection unchecked
    adSubscription = com.kelvinapps.rxfirebase.RxFirebaseDatabase.observeSingleValueEvent(FirebaseDatabase.getInstance().getReference("native_ads"),
        com.kelvinapps.rxfirebase.DataSnapshotMapper.listOf(NativeAd.class))
        .subscribe(list -> TfilaFragment.this.showNativeAd(view, list),
            TfilaFragment::logAdError);

    adFab.setOnClickListener(this::onAdClicked);
  }

  private void showNativeAd(View view, List<NativeAd> list) {
    // A missing or empty list leaves the ad button as it is.
    if (list == null || list.isEmpty()) {
      return;
    }
    // Keeps only the ads whose active flag is true; blockingGet returns at once because the source
    // is an in-memory list.
    List<NativeAd> activeAds = io.reactivex.Observable.fromIterable(list)
        .filter(NativeAd::getActive)
        .toList()
        .blockingGet();

    // Math.random() is below 1, so the cast gives an index from 0 to size minus 1: with 3 active
    // ads, 0.7 gives 2.1 and picks index 2. With no active ads the result is null.
    NativeAd ad = activeAds.isEmpty() ? null : activeAds.get((int) (Math.random() * activeAds.size()));

    if (ad == null || view.getContext() == null) {
      return;
    }

    // A new Picasso instance loads the ad image scaled to a 56 dp square, and its load failures go
    // to logImageError.
    new Picasso.Builder(view.getContext()).loggingEnabled(true)
        .listener(TfilaFragment::logImageError)
        .build()
        .load(ad.getImageUrl())
        .resize((int) UiUtils.dpToPx(56), (int) UiUtils.dpToPx(56))
        .into(adTarget = new Target() {
          @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The screen and the paid status are checked again when the image arrives, because
            // loading is asynchronous. The ad is remembered only after its image is shown, so the
            // show animation and clicks apply only to a displayed ad.
            if (isAdded() && SSApp.getInstance().isNotPaid()) {
              adFab.setImageBitmap(bitmap);
              TfilaFragment.this.adFab.setVisibility(View.VISIBLE);

              nativeAd = ad;
              logNativeAdView(ad.getUrl());
            }
          }

          // A failed image leaves nativeAd unset, so clicks and the fade-in do nothing.
          @Override public void onBitmapFailed(Drawable drawable) {
          }

          @Override public void onPrepareLoad(Drawable drawable) {
          }
        });
  }

  private static void logImageError(Picasso picasso, Uri uri, Exception e) {
    Log.e("Native ad image failed", uri.toString(), e);
  }

  private static void logAdError(Throwable throwable) {
    Log.e(TfilaFragment.class.getSimpleName(), "Getting native ad", throwable);
  }

  /**
   * Logs the click, then opens the ad's URL with ACTION_VIEW. It does nothing when no ad has been
   * shown or the fragment is detached.
   */
  private void onAdClicked(View view) {
    if (nativeAd != null && isAdded()) {
      logNativeAdClick();
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAd.getUrl())));
    }
  }

  /**
   * Puts the ad URL in the campaign parameter, the same one click events use, so views and clicks
   * can be matched per ad.
   */
  private void logNativeAdView(String url) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, url);
    FirebaseAnalytics.getInstance(getContext()).logEvent("NativeAdView", bundle);
  }

  private void logNativeAdClick() {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, nativeAd.getUrl());
    FirebaseAnalytics.getInstance(getContext()).logEvent("NativeAdClick", bundle);
  }

  /**
   * Routes each touch. Two-finger events go only to the scale detector; while auto scroll runs, a
   * touch pushes the next step back. During a pinch the remaining events are swallowed until the
   * finger lifts or the gesture is cancelled.
   */
  View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View v, MotionEvent event) {
      if (event.getPointerCount() == 2) {
        return scaleDetector.onTouchEvent(event);
      }
      if (scrolling) {
        // Replaces the pending step with one a second later, so auto scroll pauses while the user
        // touches the list and resumes 1 s after the last event.
        if (scrollHandler != null && scrollHandler.hasMessages(0)) {
          scrollHandler.removeMessages(0);
          scrollHandler.sendEmptyMessageDelayed(0, 1 * 1000);
        }
      }
      if (!zooming) {
        return gestureDetector.onTouchEvent(event);
      } else {
        if (event.getAction() == MotionEvent.ACTION_CANCEL
            || event.getAction() == MotionEvent.ACTION_UP) {
          zooming = false;
        }
        return true;
      }
    }
  };

  /**
   * Auto scroll stops whenever the fragment is paused, and a double tap starts it again.
   */
  @Override public void onPause() {
    super.onPause();
    setAutoScroll(false);
  }

  /**
   * Coming back within two minutes of onStop cancels the pending ringer restore, so the silent
   * mode stays on.
   */
  @Override public void onStart() {
    super.onStart();

    if (timerSubscription != null) {
      timerSubscription.unsubscribe();
    }
  }

  /**
   * Shows the walkthrough only once: the preference defaults to true and is set to false as soon
   * as the dialog is shown.
   */
  public void showWalkthrough() {
    if (!isAdded()) {
      return;
    }

    boolean showWalkthrough =
        SSApp.getInstance().getPrefs().getBoolean("walkthrough", true);

    if (showWalkthrough) {
      WalkthroughDialog dialog = new WalkthroughDialog();
      dialog.show(getFragmentManager(), "walkthrough");
      SSApp.getInstance().getPrefs().edit().putBoolean("walkthrough", false).apply();
    }
  }

  /**
   * Two minutes after the fragment stops, the ringer is restored through SilentDialogSettings
   * unless onStart cancels the timer first; without a context the restore is skipped.
   */
  @Override public void onStop() {
    super.onStop();
    timerSubscription = Observable.timer(2, TimeUnit.MINUTES).subscribe(new Action1<Long>() {
      @Override public void call(Long aLong) {
        if (getContext() == null) {
          return;
        }
        SilentDialogSettings.Ringer.restoreRinger(getContext());
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // an ad read still under way ends with the view that would show it
    if (adSubscription != null) {
      adSubscription.unsubscribe();
    }
  }

  /**
   * Request code 63 generates the rows again and refreshes the list; every code is still passed to
   * the superclass.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 63 && generator != null) {
      generator.generate();
      adapter.notifyDataSetChanged();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Slides the toolbar back to its resting position with a decelerating animation; hiding leaves
   * the movement to ToolbarAutoHider and the scroll offset.
   */
  private void showToolbar() {
    toolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    toolbarAutoHider.show();
  }

  private void hideToolbar() {
    toolbarAutoHider.hide();
  }

  /**
   * Adds the spinner layout to the toolbar as a wrap-content, full-height child, and onViewCreated
   * looks the spinner up inside it afterwards.
   */
  protected void setupToolbarSpinner() {
    toolbarSpinnerView =
        LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_spinner, toolbar, false);
    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
        ActionBar.LayoutParams.MATCH_PARENT);
    toolbar.addView(toolbarSpinnerView, lp);
  }

  @Override public void onSpinnerNothingSelected(AdapterView<?> parent) {

  }

  /**
   * Returns early unless the selection is flagged as coming from the user and the fragment is
   * attached, so only those selections move the list.
   */
  @Override
  public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id,
      boolean fromUser) {
    if (!fromUser || !isAdded()) {
      return;
    }
    // This converts the one-based spinner id back to a row index. Rows from 0 up to the last row
    // are scrolled to, with a 200 dp offset, and a collapsed target is expanded.
    int row = spinnerAdapter.getIdAt(position) - 1;
    if (row >= 0 && row < adapter.getItemCount()) {
      layoutManager.scrollToPositionWithOffset(row,
          UiUtils.dpToPixels(getActivity(), 200));

      if (adapter.getRow(row) != null
          && adapter.getRow(row).getExpandState().equals(ExpandState.COLLAPSED)) {
        adapter.getRow(row).setExpandState(ExpandState.EXPAND);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * While auto scroll runs, the volume keys set its step: up adds 2 while the value is below 50,
   * down takes away 2 while it is above 2, and a toast shows the result. Key down and key up are
   * both consumed so the volume itself does not change, and the value moves only on key up. When
   * not scrolling, false lets the key through.
   */
  public boolean handleVolumeKey(KeyEvent event) {
    if (scrolling) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (SSApp.getInstance().getScrollValue() < 50) {
            SSApp.getInstance().addScrollValue(2);
          }
          if (toast != null) {
            toast.cancel();
          }
          toast = Toast.makeText(getActivity(), String.valueOf(SSApp.getInstance().getScrollValue()),
              Toast.LENGTH_SHORT);
          toast.show();
        }
        return true;
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (SSApp.getInstance().getScrollValue() > 2) {
            SSApp.getInstance().addScrollValue(-2);
          }
          if (toast != null) {
            toast.cancel();
          }
          toast = Toast.makeText(getActivity(), String.valueOf(SSApp.getInstance().getScrollValue()),
              Toast.LENGTH_SHORT);
          toast.show();
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Starting creates the handler once and queues the first step, and the scrolling flag turns true
   * only when that step runs. Stopping drops any queued step and clears the flag at once.
   */
  public void setAutoScroll(boolean autoScroll) {
    if (autoScroll) {
      if (scrollHandler == null) {
        scrollHandler = new ScrollHandler(this);
      }
      scrollHandler.sendEmptyMessage(0);
    } else {
      if (scrollHandler != null && scrollHandler.hasMessages(0)) {
        scrollHandler.removeMessages(0);
      }
      scrolling = false;
    }
  }

  /**
   * Tapping an unchecked mode item checks it and stores its mode, while tapping the checked one
   * only unchecks it; avel and no-tahanun toggle and store their state. Theme and share return
   * early, and every other item falls through to generate the rows and spinner entries again. The
   * method always ends by returning false.
   */
  @Override public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.theme_menu:
        showThemePopup();
        return true;

      case R.id.option_normal:
        if (item.isChecked()) {
          item.setChecked(false);
        } else {
          item.setChecked(true);
          SSApp.getInstance().setTfilaMode(SSApp.TfilaMode.REGULAR);
        }
        break;

      case R.id.menu_item_share:
        shareTfila();
        return true;

      case R.id.option_avel:
        item.setChecked(!item.isChecked());
        SSApp.getInstance().setAvel(item.isChecked());
        break;

      case R.id.option_hazan:
        if (item.isChecked()) {
          item.setChecked(false);
        } else {
          item.setChecked(true);
          SSApp.getInstance().setTfilaMode(SSApp.TfilaMode.CHAZAN);
        }
        break;

      case R.id.option_yahid:
        if (item.isChecked()) {
          item.setChecked(false);
        } else {
          item.setChecked(true);
          SSApp.getInstance().setTfilaMode(SSApp.TfilaMode.YAHID);
        }
        break;

      case R.id.option_no_tahanun:
        item.setChecked(!item.isChecked());
        SSApp.getInstance().setNoTahanun(item.isChecked());
        break;
    }
    if (adapter != null && generator != null && isAdded()) {
      generator.generate();
      adapter.notifyDataSetChanged();
      if (generator.getMenu() != null) {
        spinnerAdapter.setItems(generator.getMenu());
      }
    }
    return false;
  }

  /**
   * Works as a toggle: an open popup is dismissed instead of opening another. The dismiss listener
   * clears the field so the next tap opens a new popup, and updateTheme is passed as the popup's
   * callback.
   */
  protected void showThemePopup() {
    if (popup != null) {
      popup.dismiss();
      popup = null;
      return;
    }
    popup = ThemeChooserView.show(getContext(), toolbar, this::updateTheme,
        new PopupWindow.OnDismissListener() {
          @Override public void onDismiss() {
            popup = null;
          }
        });
  }

  /**
   * Sends the share text through the system chooser, then logs a Share event and an Answers share
   * whose content name is the generator's string form.
   */
  protected void shareTfila() {

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
    new AnalyticsManager("Share").send();

    Answers.getInstance()
        .logShare(new ShareEvent().putContentName(String.valueOf(getGenerator())));
  }

  /**
   * The dark theme gives a black list background and any other theme a white one; both adapters
   * are refreshed so the rows and spinner entries bind again.
   */
  private void updateTheme() {
    recyclerView.setBackgroundColor(
        SSApp.getInstance().getAppTheme().equals(SSApp.Theme.DARK) ? blackColor : whiteColor);
    adapter.notifyDataSetChanged();
    spinnerAdapter.notifyDataSetChanged();
  }

  /**
   * A double tap toggles auto scroll on or off.
   */
  @Override public boolean onDoubleTap(MotionEvent e) {
    setAutoScroll(!scrolling);
    return true;
  }

  @Override public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  @Override public boolean onSingleTapConfirmed(MotionEvent e) {
    return false;
  }

  @Override public boolean onDown(MotionEvent e) {
    return true; // all gestures starts with this. so its a must to add it
  }

  @Override public void onShowPress(MotionEvent e) {

  }

  @Override public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  /**
   * When the long-press preference is on, the spinner is flagged as user-touched and told to send
   * its event before it is clicked open. Long presses during a pinch are ignored.
   */
  @Override public void onLongPress(MotionEvent e) {
    if (!isAdded() || zooming) return;

    if (SSApp.getInstance().isLongPress()) {
      spinner.setSendEvent(true);
      spinner.setUserTouched(true);
      spinner.performClick();
    }
  }

  @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /**
   * Generates the rows for the new location and shows a snackbar, but only while the view and the
   * generator exist.
   */
  public void onLocationChanged() {
    if (!isAdded()) return;

    if (getView() != null && generator != null) {
      generator.generate();
      adapter.notifyDataSetChanged();
      Snackbar.make(getView(), R.string.location_has_changed, Snackbar.LENGTH_LONG).show();
    }
  }

  /**
   * Multiplies the stored font size by the pinch factor and keeps the result only when it is
   * strictly between 12 and 60: 20 at factor 1.1 becomes 22, while 58 at 1.1 gives 63.8 and is
   * dropped. The list is refreshed on every step either way.
   */
  public class FontScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override public boolean onScale(ScaleGestureDetector detector) {
      zooming = true;
      float size = SSApp.getInstance().getFontSize() * detector.getScaleFactor();
      if (size > 12 && size < 60) {
        SSApp.getInstance().setFontSize(size);
      }
      if (adapter != null && isAdded()) {
        adapter.notifyDataSetChanged();
      }
      return true;
    }
  }

  /**
   * Adapts the generator's rows to the list; the count is 0 without a generator, and row clicks
   * are handled here by row title.
   */
  protected class TfilaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      io.fabric.sdk.android.Fabric.getLogger().i("onCreateViewHolder", "is called and isAdded = " + isAdded());

      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.tfila_row, parent, false);
      return new TfilaViewHolder(view, new TfilaViewHolder.OnRowClickListener() {
        // The menora row opens a dialog that expands the row when dismissed, and auto scroll
        // stops. The row titled repeat jumps to the amida row. Any other row switches between
        // EXPAND and COLLAPSED and redraws only itself, and other expand states are left alone.
        @Override public void onRowClick(final int position) {

          if (getRow(position).getTitle()
              .equals(TfilaFragment.this.getString(R.string.menora))) {
            MenoraDialogFragment.newInstance(new DialogInterface.OnDismissListener() {
              @Override public void onDismiss(DialogInterface dialog) {
                getRow(position).setExpandState(ExpandState.EXPAND);
              }
            })
                .show(TfilaFragment.this.getFragmentManager(), "menora");
            setAutoScroll(false);
          } else if (getRow(position).getTitle()
              .equals("repeat")) {
            int index = indexOfRow(TfilaFragment.this.getString(R.string.amida));
            if (index < layoutManager.getItemCount()) {
              layoutManager.scrollToPositionWithOffset(index,
                  UiUtils.dpToPixels(TfilaFragment.this.getActivity(), 200));
              // In regular mode the jump also expands the kdushaTitle and modimDrabnanTitle rows
              // and collapses the b18Title row, then redraws the whole list.
              if (SSApp.getInstance()
                  .getTfilaMode()
                  .equals(SSApp.TfilaMode.REGULAR)) {
                index = indexOfRow(TfilaFragment.this.getString(R.string.kdushaTitle));

                adapter.getRow(index)
                    .setExpandState(ExpandState.EXPAND);

                index = indexOfRow(TfilaFragment.this.getString(R.string.modimDrabnanTitle));
                adapter.getRow(index)
                    .setExpandState(ExpandState.EXPAND);

                index = indexOfRow(TfilaFragment.this.getString(R.string.b18Title));
                adapter.getRow(index)
                    .setExpandState(ExpandState.COLLAPSED);
                adapter.notifyDataSetChanged();
              }
            }
          } else {
            switch (getRow(position).getExpandState()) {
              case EXPAND:
                getRow(position).setExpandState(ExpandState.COLLAPSED);
                break;
              case COLLAPSED:
                getRow(position).setExpandState(ExpandState.EXPAND);
                break;
            }
            if (isAdded()) {
              adapter.notifyItemChanged(position);
            }
          }
        }
      });
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof TfilaViewHolder) {
        ((TfilaViewHolder) holder).bind(getRow(position), position);
      }
    }

    @Override public int getItemCount() {
      return generator != null ? generator.getRows()
          .size()
          : 0;
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public TfilaRow getRow(final int position) {
      if (position >= generator.getRows()
          .size()) {
        return null;
      }

      return generator.getRows()
          .get(position);
    }

    /**
     * A linear search by exact title that returns the first match, or -1 when no row has that
     * title.
     */
    private int indexOfRow(String title) {
      for (int i = 0; i < generator.getRows()
          .size(); i++) {
        if (generator.getRows()
            .get(i)
            .getTitle()
            .equals(title)) {
          return i;
        }
      }

      return -1;
    }
  }

  /**
   * Holds the fragment only through a WeakReference, so queued messages do not keep it reachable.
   * Each message 0 scrolls the list by the stored scroll value in pixels and queues the next step
   * 100 ms later, so a value of 10 moves about 100 pixels a second. Once the fragment or its list
   * is gone, the chain stops.
   */
  private static class ScrollHandler extends Handler {

    private WeakReference<TfilaFragment> fragment;

    public ScrollHandler(TfilaFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        if (fragment != null && fragment.get() != null && fragment.get().recyclerView != null) {
          fragment.get().recyclerView.smoothScrollBy(0, SSApp.getInstance().getScrollValue());
          sendEmptyMessageDelayed(0, 100);
          fragment.get().scrolling = true;
        }
      }
    }
  }
}
