package com.rallevia.smartsiddur.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.rallevia.smartsiddur.model.user.Package;

final class PurchaseListener<TResult> implements OnCompleteListener<Void> {
    final Package pkg;
    final BillingHandler billingHandler;

    @Override
    public final void a(Task<Void> task) {
        if(task.b()) {
            LoginManager.access$setUserPackage$p(billingHandler.loginManager, pkg);
            if(billingHandler.loginListener != null) {
                billingHandler.loginListener.onFinished();
            }

        } else if(billingHandler.loginListener != null) {
            Exception error = task.e();
            billingHandler.loginListener.onSendResult(error != null ? error.getMessage() : null, 400);
        }

    }

    PurchaseListener(Package pkg, BillingHandler billingHandler) {
        this.pkg = pkg;
        this.billingHandler = billingHandler;
    }


}
