package com.rallevia.smartsiddur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.rallevia.smartsiddur.util.LoginManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test side of the account: Google Play's billing stand-in, the Google sign-in screen. */
public final class AccountHelper {
  private AccountHelper() {
  }

  /** Binds a new Play billing stand-in (it owns nothing: unpaid) for the app's bindService. */
  public static InAppBillingService bindBilling(Context context) {
    InAppBillingService service = new InAppBillingService();
    // Action and package must equal the intent the app binds with, or Robolectric does not hand
    // over this service.
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
        .setPackage("com.android.vending");
    shadowOf((Application) context.getApplicationContext())
        .setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName("com.android.vending", InAppBillingService.class.getName()), service);
    return service;
  }

  /**
   * Picks the navigation's sign-in item and answers the Google sign-in screen it starts with the
   * account googleId; waits for the app's toast. Returns the request code it was started with.
   */
  public static int signIn(Activity activity, String googleId) throws Exception {
    ((MainActivity) activity).openScreen(R.id.sign_in_menu);
    // The sign-in screen the menu item started; its request code is what signIn returns.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    // GoogleSignInAccount has no public constructor, so the private one is called by reflection.
    Constructor<GoogleSignInAccount> create = GoogleSignInAccount.class.getDeclaredConstructor(
        int.class, String.class, String.class, String.class, String.class, Uri.class,
        String.class, long.class, String.class, List.class, String.class, String.class);
    create.setAccessible(true);
    String email = googleId + "@example.org";
    String claims = "{\"sub\":\"" + googleId + "\",\"email\":\"" + email + "\",\"name\":\"Test\"}";
    // A three-part token whose middle part carries googleId as sub; the last part is empty.
    String idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims) + ".";
    GoogleSignInAccount account = create.newInstance(3, googleId, idToken, email, "Test", null,
        null, 4102444800L, googleId, new ArrayList<Scope>(), "Test", "User");
    // Cleared first, so the wait below sees only the toast this sign-in shows.
    ShadowToast.reset();
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
        new Intent().putExtra("googleSignInAccount", account));
    waitFor(() -> ShadowToast.getLatestToast() != null);
    return request.requestCode;
  }

  /** Nobody signed in and no package loaded, as on a fresh install. */
  public static void signOut() throws Exception {
    // Clears FirebaseAuth's signed-in user through its private field.
    Field user = FirebaseAuth.class.getDeclaredField("currentUser");
    user.setAccessible(true);
    user.set(FirebaseAuth.getInstance(), null);
    // Drops LoginManager's loaded package, so isPaid is false.
    LoginManager.access$setUserPackage$p(LoginManager.getInstance(), null);
  }

  /**
   * Runs the main looper, letting the clock move on, until done holds (database, billing and
   * image work are async; Picasso's dispatcher batches results on a delay).
   */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 400 rounds of 25 ms, about 10 seconds. On timeout it returns quietly, and the
    // caller's assertion fails; the sleep gives background threads time to deliver.
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
      Thread.sleep(25);
    }
    // Runs whatever is due once the condition holds or the rounds run out.
    ShadowLooper.idleMainLooper();
  }

  /** Lets pending async work (about half a second) run. */
  public static void settle() throws InterruptedException {
    // 20 rounds of 25 ms each.
    for (int i = 0; i < 20; i++) {
      ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
      Thread.sleep(25);
    }
  }

  private static String encode(String json) {
    // URL-safe Base64 without padding, the encoding of each token part.
    return Base64.getUrlEncoder().withoutPadding()
        .encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }
}
