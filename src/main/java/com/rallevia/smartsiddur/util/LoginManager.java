/*
 * Signs a user in with Google and Firebase and works out which package the user holds. After
 * sign-in (onActivityResult, then handleSignInResult) or on startup (syncUser), loadPackages reads
 * users/<uid>/package from the realtime database, and the first entry becomes userPackage. If
 * there is no entry or the read fails, legacyLogin migrates the first app of a legacy account, or
 * else starts a billing processor whose BillingHandler restores a Play purchase. Package writes go
 * through writePackage, and the caller's StatusListener hears the outcome as onFinished or
 * onSendResult.
 */
package com.rallevia.smartsiddur.util;

import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.instabug.library.Instabug;
import com.instabug.library.logging.InstabugLog;
import com.rallevia.smartsiddur.model.user.App;
import com.rallevia.smartsiddur.model.user.Package;
import com.rallevia.smartsiddur.model.user.User;
import com.rallevia.smartsiddur.util.LegacyLoginManager.StatusListener;
import com.rallevia.smartsiddur.util.analytics.AnalyticsManager;

import java.util.List;

import kotlin.LazyKt;

public final class LoginManager {

    /**
     * Only results that come back with this request code are treated as Google sign-in results.
     */
    private final int signInRequestCode = 3;

    /**
     * Lazy holder built from InstanceFactory. The first getInstance call creates the single shared
     * LoginManager.
     */
    private static final kotlin.Lazy instanceLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) InstanceFactory.INSTANCE);

    public static final com.rallevia.smartsiddur.util.LoginManager getInstance() {
        return companion.getInstance();
    }

    public static final Companion companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);


    /**
     * Captured at construction and used for the credential sign-in. Other methods call
     * FirebaseAuth.getInstance() directly.
     */
    private final FirebaseAuth auth;
    /**
     * Null until legacyLogin reaches its billing branch. BillingHandler reads it back through the
     * accessor after initialize.
     */
    private BillingProcessor billingProcessor;
    /**
     * Holds the first package loaded, or the last one written successfully. Null means the user
     * has no package, which is what hasPackage reports.
     */
    private Package userPackage;

    public final boolean hasPackage() {
        return this.userPackage != null;
    }

    /**
     * Tags analytics, crash reports and bug reports with the signed-in Firebase user, then loads
     * packages. With no user, no load happens and the listener gets "No user found" with code -1.
     */
    public final void syncUser(final StatusListener loginListener) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            AnalyticsManager.identifyUser(user);

            Crashlytics.setUserIdentifier(user.getUid());
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setUserName(user.getDisplayName());

            String userEmail = user.getEmail();
            // getEmail may return null, so only a non-null email is passed to Instabug.
            if (userEmail != null) {
                Instabug.setUserEmail(userEmail);
            }

            loadPackages(loginListener);
        }
        if(user != null)return;

        if(loginListener != null){
            loginListener.onSendResult("No user found", -1);
        }
    }

    /**
     * Meant to receive an activity's result. Any other request code is ignored and the listener
     * gets no callback.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data, final StatusListener loginListener) {
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result, loginListener);
        }
    }

    /**
     * Reads the package node once and maps its children to a list of Package. An empty list and a
     * read error both lead to legacyLogin, so a user without a stored package still ends in a
     * migration or a Play billing check.
     */
    private final void loadPackages(final StatusListener loginListener) {
        com.kelvinapps.rxfirebase.RxFirebaseDatabase.observeSingleValueEvent(this.getUserPackageRef(), (rx.functions.Func1) com.kelvinapps.rxfirebase.DataSnapshotMapper.listOf(Package.class))
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object result) {
                        List<Package> packages = (List<Package>) result;
                        // Only the first element is kept. An empty list gives null.
                        userPackage = kotlin.collections.CollectionsKt.firstOrNull(packages);
                        if (userPackage == null) {
                            // no package yet: migrate the legacy account or restore a Play purchase
                            legacyLogin(loginListener);
                            return;
                        }
                        // Identifies the current user again, which covers arrival here from a
                        // fresh sign-in rather than from syncUser.
                        AnalyticsManager.identifyUser(FirebaseAuth.getInstance().getCurrentUser());
                        if (loginListener != null) {
                            loginListener.onFinished();
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object error) {
                        // loading failed: fall back to the legacy account or a Play purchase
                        legacyLogin(loginListener);
                    }
                });
    }

    /**
     * Turns a Google sign-in result into a Firebase sign-in that uses the account's ID token. On
     * Firebase success, packages are loaded. On Firebase failure, the listener gets the exception
     * message with code 400. A failed Google sign-in reports Google's own status message and
     * status code instead.
     */
    private final void handleSignInResult(GoogleSignInResult result, final StatusListener loginListener) {
        if (result.isSuccess()) {
            InstabugLog.i("Login successful");
            GoogleSignInAccount account = result.getSignInAccount();

            FirebaseAuth firebaseAuth = this.auth;

            // The access token argument is null, so the credential is built from the ID token
            // alone.
            firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null)).addOnCompleteListener((OnCompleteListener) (new OnCompleteListener<AuthResult>() {
                @Override
                public final void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        InstabugLog.i("Login to firebase successful");

                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null) {
                            loadPackages(loginListener);
                        }
                    } else {
                        Exception error = task.getException();
                        InstabugLog.e("Login to firebase unsuccessful " + (error != null ? error.getMessage() : null));
                        if (loginListener != null) {
                            Exception failure = task.getException();
                            loginListener.onSendResult(failure != null ? failure.getMessage() : null, 400);
                        }
                    }

                }
            }));
        } else {
            Status statusLogin = result.getStatus();
            InstabugLog.e("Login unsuccessful " + statusLogin.getStatusCode());
            if (loginListener != null) {
                Status messageStatus = result.getStatus();
                Status codeStatus = result.getStatus();
                loginListener.onSendResult(messageStatus.getStatusMessage(), codeStatus.getStatusCode());
            }
        }

    }

    /**
     * Tries two fallbacks. If the legacy account has at least one app, the first is written as a
     * new package and kept once the write succeeds. Otherwise a billing processor is created and
     * initialized, and its BillingHandler finishes the flow asynchronously.
     */
    private final void legacyLogin(final StatusListener loginListener) {
        User legacyUser = LegacyLoginManager.INSTANCE.getUser();
        if (legacyUser != null && legacyUser.getApps() != null && !legacyUser.getApps().isEmpty()) {
            User migrateUser = LegacyLoginManager.INSTANCE.getUser();
            // Only the first app is migrated. Any further apps are ignored.
            final Package pkg = appToPackage((App) ((App) migrateUser.getApps().first()));

            writePackage(pkg, (OnCompleteListener) (new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if(task.isSuccessful()) {
                        LoginManager.this.userPackage = pkg;
                        if (loginListener != null) {
                            loginListener.onFinished();
                        }
                    } else if (loginListener != null) {
                        Exception error = task.getException();
                        loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
                    }

                }
            }));
        } else {
            billingProcessor = new BillingProcessor((Context) SSApp.getInstance(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", (BillingProcessor.IBillingHandler) (new BillingHandler(this, loginListener)));
            // initialize leads to BillingHandler.onBillingInitialized, which checks for an owned
            // purchase.
            this.billingProcessor.initialize();
        }

    }

    /**
     * Marks the analytics user as pro, converts the Play purchase to a package and writes it.
     * userPackage changes only after the write succeeds, and the listener then gets onFinished, or
     * the error message with code 400.
     */
    public final void savePurchase(PurchaseData purchaseData, final StatusListener loginListener) {
        AnalyticsManager analytics = new AnalyticsManager("");
        analytics.setParam("Pro User", "true");
        final Package pkg = purchaseToPackage(purchaseData);
        this.writePackage(pkg, (OnCompleteListener) (new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    userPackage = pkg;
                    loginListener.onFinished();
                } else {
                    Exception error = task.getException();
                    loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
                }

            }
        }));
    }

    /**
     * Builds a Package with a fixed app name and billing source. The purchase time is stored as
     * its toString text, and the purchase token becomes the ID.
     */
    private final Package purchaseToPackage(PurchaseData purchaseData) {
        String appName = "smart_siddur";
        String billingSource = "google_play";
        String purchaseTime = purchaseData.purchaseTime.toString();
        String purchasedID = purchaseData.purchaseToken;

        return new Package(appName, billingSource, purchaseTime, purchasedID);
    }

    /**
     * Copies a legacy App's fields one to one, with the access token in the ID position.
     */
    private final Package appToPackage(App app) {
        return new Package(app.getAppName(), app.getBillingSource(), app.getPurchasedAt(), app.getAccessToken());
    }

    private final DatabaseReference getUserPackageRef() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Builds the path users/<uid>/package. With no signed-in user, the StringBuilder appends
        // "null" and gives users/null/package, so a user should be signed in first.
        DatabaseReference packageRef = database.getReference((new StringBuilder()).append("users/").append(user != null ? user.getUid() : null).append("/package").toString());
        return packageRef;
    }

    /**
     * Uses the same layout for any child. For example, getUserRef("settings") gives
     * users/<uid>/settings.
     */
    public final DatabaseReference getUserRef(String ref) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference folder = database.getReference((new StringBuilder()).append("users/").append(user != null ? user.getUid() : null).append("/").append(ref).toString());
        return folder;
    }

    private final void writePackage(Package pack, OnCompleteListener<Void> listener) {
        // push adds a child under a newly generated key, so each write adds an entry instead of
        // replacing earlier ones. loadPackages reads these entries back as a list.
        this.getUserPackageRef().push().setValue(pack).addOnCompleteListener(listener);
    }

    /**
     * Private, so instances come only through the marker constructor that InstanceFactory calls.
     */
    private LoginManager() {
        auth = FirebaseAuth.getInstance();

    }

    public LoginManager(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    /**
     * This and the access$ methods below let BillingHandler, PurchaseListener and other classes in
     * the package reach LoginManager's private members.
     */
    public static final Package access$purchaseToPackage(LoginManager $receiver, PurchaseData purchaseData) {
        return $receiver.purchaseToPackage(purchaseData);
    }

    public static final void access$savePackage(LoginManager $receiver, Package pack, OnCompleteListener listener) {
        $receiver.writePackage(pack, (OnCompleteListener) listener);
    }

    public static final void access$setUserPackage$p(LoginManager $receiver, Package pack) {
        $receiver.userPackage = pack;
    }

    public static final BillingProcessor access$getBillingProcessor$p(LoginManager $receiver) {
        return $receiver.billingProcessor;
    }

    public static final void access$runLegacyLogin(LoginManager $receiver, StatusListener loginListener) { $receiver.legacyLogin(loginListener); }

    public static final kotlin.Lazy get_instanceLazy() {
        return instanceLazy;
    }

    /**
     * Only starts loadPackages, whatever the name suggests.
     */
    public static final void access$onLoginSuccess(LoginManager $receiver, StatusListener loginListener) {
        $receiver.loadPackages(loginListener);
    }


    public final static class Companion {
        /**
         * Property metadata for the instance getter. getInstance returns only the lazy holder's
         * value.
         */
        static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty)kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/rallevia/smartsiddur/util/LoginManager;"))};

        /**
         * Returns the one shared LoginManager and creates it on the first call through
         * InstanceFactory.
         */
        public final com.rallevia.smartsiddur.util.LoginManager getInstance() {
            kotlin.Lazy lazyInstance = LoginManager.get_instanceLazy();
            Companion companion = LoginManager.companion;
            kotlin.reflect.KProperty property = $$delegatedProperties[0];
            return (LoginManager) lazyInstance.getValue();
        }


        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }
}
