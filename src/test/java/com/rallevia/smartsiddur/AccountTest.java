package com.rallevia.smartsiddur;

import static com.rallevia.smartsiddur.AccountHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.kelvinapps.rxfirebase.DataSnapshotMapper;
import com.kelvinapps.rxfirebase.RxFirebaseDatabase;
import com.rallevia.smartsiddur.model.user.App;
import com.rallevia.smartsiddur.model.user.Package;
import com.rallevia.smartsiddur.model.user.User;
import com.rallevia.smartsiddur.util.LegacyLoginManager;
import com.rallevia.smartsiddur.util.SSApp;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign-in, the user's package and the purchase state. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private InAppBillingService billing;

  @Before
  public void setUp() throws Exception {
    // Signing out first clears state that an earlier test may have left, so each test starts
    // unpaid.
    AccountHelper.signOut();
    billing = AccountHelper.bindBilling(app);
  }

  @After
  public void tearDown() throws Exception {
    // Empties the legacy apps so a later sign-in has nothing to migrate.
    setLegacyApps(new RealmList<App>());
    AccountHelper.signOut();
  }

  private static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void noUserIsUnpaid() throws Exception {
    start();
    // Lets start-up's async work run out before unpaid is checked, so a late change would show.
    AccountHelper.settle();
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    assertTrue(SSApp.getInstance().isNotPaid());
    assertFalse(SSApp.getInstance().isPaid());
  }

  @Test
  public void signedInUserWithAPackageInTheDatabaseIsPaid() throws Exception {
    int requestCode = AccountHelper.signIn(start(), "google-package");
    assertEquals(3, requestCode);
    // Only the sign-in has happened here and no package exists yet, so the user is still unpaid.
    assertTrue(SSApp.getInstance().isNotPaid());
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    FirebaseDatabase.getInstance().getReference("users/" + uid + "/package").push()
        .setValue(new Package("smart_siddur", "google_play", "2026-01-01", "token-1"));
    // the next start syncs the signed-in user
    start();
    waitFor(() -> SSApp.getInstance().isPaid());
    assertTrue(SSApp.getInstance().isPaid());
  }

  @Test
  public void legacyUserWithAnAppIsMigratedIntoAPackage() throws Exception {
    App legacyApp = new App();
    legacyApp.setAppName("smart_siddur");
    legacyApp.setBillingSource("legacy_store");
    legacyApp.setPurchasedAt("2016-05-01");
    legacyApp.setAccessToken("legacy-token");
    RealmList<App> apps = new RealmList<>();
    apps.add(legacyApp);
    // The legacy app must be in Realm before the sign-in, because the migration happens during
    // that sign-in.
    setLegacyApps(apps);

    AccountHelper.signIn(start(), "google-legacy");
    assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    assertTrue(SSApp.getInstance().isPaid());
    List<Package> packages = packages();
    assertEquals(1, packages.size());
    // The migrated package carries the legacy app's name, billing source, purchase date and token
    // unchanged.
    assertEquals(new Package("smart_siddur", "legacy_store", "2016-05-01", "legacy-token"),
        packages.get(0));
  }

  @Test
  public void withNeitherBillingAnswersUnpaidAndTheListenerFinishes() throws Exception {
    // Neither a legacy app nor a Play purchase exists, yet the sign-in must still finish with its
    // toast.
    AccountHelper.signIn(start(), "google-neither");
    assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    assertTrue(SSApp.getInstance().isNotPaid());
    assertTrue(packages().isEmpty());
  }

  @Test
  public void aProModePurchaseOnPlayIsRestoredAsThePackage() throws Exception {
    JSONObject purchase = new JSONObject(billing.purchase(app.getPackageName(), "pro_mode"));
    AccountHelper.signIn(start(), "google-play");
    waitFor(() -> SSApp.getInstance().isPaid());
    assertTrue(SSApp.getInstance().isPaid());
    Package restored = packages().get(0);
    assertEquals("google_play", restored.getBillingSource());
    assertEquals(purchase.getString("purchaseToken"), restored.getAccessToken());
  }

  /** The packages stored for the signed-in user. */
  private static List<Package> packages() throws Exception {
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // A one-element array lets the subscriber lambda hand back its result, which stays null until
    // the callback runs.
    Object[] result = new Object[1];
    RxFirebaseDatabase.observeSingleValueEvent(
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/package"),
        DataSnapshotMapper.listOf(Package.class)).subscribe(list -> result[0] = list);
    // If no answer arrives within waitFor's 400 rounds, the cast below yields null.
    waitFor(() -> result[0] != null);
    @SuppressWarnings("unchecked") List<Package> packages = (List<Package>) result[0];
    return packages;
  }

  /** The legacy (Realm) account's apps; the account is made when there is none. */
  private static void setLegacyApps(RealmList<App> apps) {
    Realm realm = Realm.getDefaultInstance();
    // copyToRealm and setApps both write to the Realm, so they run inside one transaction.
    realm.beginTransaction();
    User user = LegacyLoginManager.INSTANCE.getUser();
    // When no legacy user exists, an empty one is stored to hold the apps.
    if (user == null) {
      user = realm.copyToRealm(new User());
    }
    user.setApps(apps);
    realm.commitTransaction();
  }
}
