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

import kotlin.c_2;

public final class LoginManager {

    private final int signInRequestCode = 3;

    private static final kotlin.b_2 instanceLazy = c_2.a((kotlin.c.a.a) InstanceFactory.INSTANCE);

    public static final com.rallevia.smartsiddur.util.LoginManager getInstance() {
        return companion.getInstance();
    }

    public static final Companion companion = new Companion((kotlin.c.b.e) null);


    private final FirebaseAuth auth;
    private BillingProcessor billingProcessor;
    private Package userPackage;

    public final boolean hasPackage() {
        return this.userPackage != null;
    }

    public final void syncUser(final StatusListener loginListener) {
        final FirebaseUser user = FirebaseAuth.getInstance().a();

        if (user != null) {
            AnalyticsManager.identifyUser(user);

            Crashlytics.setUserIdentifier(user.a());
            Crashlytics.setUserEmail(user.h());
            Crashlytics.setUserName(user.g());

            String userEmail = user.h();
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

    public final void onActivityResult(int requestCode, int resultCode, Intent data, final StatusListener loginListener) {
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.h.getSignInResultFromIntent(data);
            handleSignInResult(result, loginListener);
        }
    }

    private final void loadPackages(final StatusListener loginListener) {
        com.kelvinapps.rxfirebase.b.b(this.getUserPackageRef(), (rx.a.d) com.kelvinapps.rxfirebase.a.a(Package.class))
                .a(new rx.a.b() {
                    @Override
                    public void call(Object result) {
                        List<Package> packages = (List<Package>) result;
                        userPackage = kotlin.a.g.b(packages);
                        AnalyticsManager.identifyUser(FirebaseAuth.getInstance().a());
                        if (loginListener != null) {
                            loginListener.onFinished();
                        }
                    }
                }, new rx.a.b() {
                    @Override
                    public void call(Object error) {
                        // loading failed: fall back to the legacy account or a Play purchase
                        legacyLogin(loginListener);
                    }
                });
    }

    private final void handleSignInResult(GoogleSignInResult result, final StatusListener loginListener) {
        if (result.c()) {
            InstabugLog.i("Login successful");
            GoogleSignInAccount account = result.a();

            FirebaseAuth firebaseAuth = this.auth;

            firebaseAuth.a(GoogleAuthProvider.a(account.b(), null)).a((OnCompleteListener) (new OnCompleteListener<AuthResult>() {
                @Override
                public final void a(Task<AuthResult> task) {
                    if (task.b()) {
                        InstabugLog.i("Login to firebase successful");

                        FirebaseUser user = FirebaseAuth.getInstance().a();
                        if (user != null) {
                            loadPackages(loginListener);
                        }
                    } else {
                        Exception error = task.e();
                        InstabugLog.e("Login to firebase unsuccessful " + (error != null ? error.getMessage() : null));
                        if (loginListener != null) {
                            Exception failure = task.e();
                            loginListener.onSendResult(failure != null ? failure.getMessage() : null, 400);
                        }
                    }

                }
            }));
        } else {
            Status statusLogin = result.b();
            InstabugLog.e("Login unsuccessful " + statusLogin.e());
            if (loginListener != null) {
                Status messageStatus = result.b();
                Status codeStatus = result.b();
                loginListener.onSendResult(messageStatus.a(), codeStatus.e());
            }
        }

    }

    private final void legacyLogin(final StatusListener loginListener) {
        User legacyUser = LegacyLoginManager.INSTANCE.getUser();
        if (legacyUser != null && legacyUser.getApps() != null && !legacyUser.getApps().isEmpty()) {
            User migrateUser = LegacyLoginManager.INSTANCE.getUser();
            final Package pkg = appToPackage((App) ((App) migrateUser.getApps().b()));

            writePackage(pkg, (OnCompleteListener) (new OnCompleteListener<Void>() {
                @Override
                public final void a(Task<Void> task) {
                    if(task.b()) {
                        LoginManager.this.userPackage = pkg;
                        if (loginListener != null) {
                            loginListener.onFinished();
                        }
                    } else if (loginListener != null) {
                        Exception error = task.e();
                        loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
                    }

                }
            }));
        } else {
            billingProcessor = new BillingProcessor((Context) SSApp.getInstance(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", (BillingProcessor.IBillingHandler) (new BillingHandler(this, loginListener)));
            this.billingProcessor.c();
        }

    }

    public final void savePurchase(PurchaseData purchaseData, final StatusListener loginListener) {
        AnalyticsManager analytics = new AnalyticsManager("");
        analytics.setParam("Pro User", "true");
        final Package pkg = purchaseToPackage(purchaseData);
        this.writePackage(pkg, (OnCompleteListener) (new OnCompleteListener<Void>() {
            @Override
            public final void a(Task<Void> task) {
                if (task.b()) {
                    userPackage = pkg;
                    loginListener.onFinished();
                } else {
                    Exception error = task.e();
                    loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
                }

            }
        }));
    }

    private final Package purchaseToPackage(PurchaseData purchaseData) {
        String appName = "smart_siddur";
        String billingSource = "google_play";
        String purchaseTime = purchaseData.d.toString();
        String purchasedID = purchaseData.g;

        return new Package(appName, billingSource, purchaseTime, purchasedID);
    }

    private final Package appToPackage(App app) {
        return new Package(app.getAppName(), app.getBillingSource(), app.getPurchasedAt(), app.getAccessToken());
    }

    private final DatabaseReference getUserPackageRef() {
        FirebaseDatabase database = FirebaseDatabase.a();
        FirebaseUser user = FirebaseAuth.getInstance().a();
        DatabaseReference packageRef = database.a((new StringBuilder()).append("users/").append(user != null ? user.a() : null).append("/package").toString());
        return packageRef;
    }

    public final DatabaseReference getUserRef(String ref) {
        FirebaseDatabase database = FirebaseDatabase.a();
        FirebaseUser user = FirebaseAuth.getInstance().a();
        DatabaseReference folder = database.a((new StringBuilder()).append("users/").append(user != null ? user.a() : null).append("/").append(ref).toString());
        return folder;
    }

    private final void writePackage(Package pack, OnCompleteListener<Void> listener) {
        this.getUserPackageRef().a().a(pack).a(listener);
    }

    private LoginManager() {
        auth = FirebaseAuth.getInstance();

    }

    public LoginManager(kotlin.c.b.e marker) {
        this();
    }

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

    public static final kotlin.b_2 get_instanceLazy() {
        return instanceLazy;
    }

    public static final void access$onLoginSuccess(LoginManager $receiver, StatusListener loginListener) {
        $receiver.loadPackages(loginListener);
    }


    public final static class Companion {
        static final kotlin.f.e[] $$delegatedProperties = new kotlin.f.e[]{(kotlin.f.e)kotlin.c.b.l.a(new kotlin.c.b.k(kotlin.c.b.l.a(Companion.class), "instance", "getInstance()Lcom/rallevia/smartsiddur/util/LoginManager;"))};

        public final com.rallevia.smartsiddur.util.LoginManager getInstance() {
            kotlin.b_2 lazyInstance = LoginManager.get_instanceLazy();
            Companion companion = LoginManager.companion;
            kotlin.f.e property = $$delegatedProperties[0];
            return (LoginManager) lazyInstance.a();
        }


        private Companion() {
        }

        public Companion(kotlin.c.b.e marker) {
            this();
        }

    }
}
