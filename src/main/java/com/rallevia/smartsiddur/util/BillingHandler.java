/*
 * Receives the Play billing library's callbacks for a processor that LoginManager creates only
 * when a user has no stored package and no legacy app to migrate. Once billing is ready, it looks
 * for an owned "pro_mode" purchase, turns it into a Package and writes it through LoginManager,
 * and PurchaseListener reports the result. A new purchase is passed to LoginManager.savePurchase
 * instead. Both paths use the StatusListener given at construction.
 */
package com.rallevia.smartsiddur.util;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.rallevia.smartsiddur.model.user.Package;
import com.rallevia.smartsiddur.util.LegacyLoginManager.StatusListener;

public final class BillingHandler implements BillingProcessor.IBillingHandler {
    /**
     * May be null. When set, it gets either onFinished or onSendResult.
     */
    final StatusListener loginListener;
    final LoginManager loginManager;

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
        // an existing "pro_mode" purchase is stored as the user's package
        if(LoginManager.access$getBillingProcessor$p(loginManager).isPurchased("pro_mode")) {
            // Read through the accessor because billingProcessor is private to LoginManager. It is
            // the same processor that registered this handler.
            TransactionDetails details = LoginManager.access$getBillingProcessor$p(loginManager).getPurchaseTransactionDetails("pro_mode");
            if (details != null) {
                PurchaseInfo purchaseInfo = details.purchaseInfo;
                if (purchaseInfo != null) {
                    PurchaseData purchaseData = purchaseInfo.purchaseData;
                    if (purchaseData != null) {
                        final Package pkg = LoginManager.access$purchaseToPackage(loginManager, purchaseData);

                        LoginManager.access$savePackage(loginManager, pkg, (OnCompleteListener) (new PurchaseListener(pkg, this)));
                    }
                }
            }

        } else if(loginListener != null) {
            loginListener.onFinished();
        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onProductPurchased(String productId, final TransactionDetails details) {
        // a purchase made through this processor becomes the user's package
        loginManager.savePurchase(details.purchaseInfo.purchaseData, loginListener);

    }

    BillingHandler(LoginManager loginManager, StatusListener loginListener) {
        this.loginManager = loginManager;
        this.loginListener = loginListener;
    }

}
