/*
 * Finishes the restore path that BillingHandler starts when billing finds an owned purchase. After
 * the package write, a success stores the package in LoginManager and calls onFinished, and a
 * failure sends the exception message with code 400. The listener comes from the BillingHandler
 * and may be null, in which case nothing is reported.
 */
package com.rallevia.smartsiddur.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.rallevia.smartsiddur.model.user.Package;

final class PurchaseListener<TResult> implements OnCompleteListener<Void> {
    final Package pkg;
    final BillingHandler billingHandler;

    @Override
    public final void onComplete(Task<Void> task) {
        if(task.isSuccessful()) {
            LoginManager.access$setUserPackage$p(billingHandler.loginManager, pkg);
            if(billingHandler.loginListener != null) {
                billingHandler.loginListener.onFinished();
            }

        } else if(billingHandler.loginListener != null) {
            Exception error = task.getException();
            billingHandler.loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
        }

    }

    PurchaseListener(Package pkg, BillingHandler billingHandler) {
        this.pkg = pkg;
        this.billingHandler = billingHandler;
    }


}
