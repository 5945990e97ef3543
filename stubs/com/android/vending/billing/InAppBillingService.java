// Stand-in for Google Play's in-app billing service (the Play Store app on a phone, bound with
// com.android.vending.billing.InAppBillingService.BIND): it answers through the real AIDL
// interface of the anjlab library. A new service owns nothing, so the user is unpaid; only a
// purchase(...) call records a purchase. Purchases carry no Google signature.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
  private static final int RESULT_OK = 0;
  private static final int RESULT_BILLING_UNAVAILABLE = 3;
  private static final int RESULT_ITEM_NOT_OWNED = 8;

  // purchase data (JSON) by package name + "/" + type + "/" + product id
  private final Map<String, String> owned = new LinkedHashMap<>();

  // the user buys a one-time product ("inapp") of the app; returns the purchase data
  public synchronized String purchase(String packageName, String productId) {
    try {
      String json = new JSONObject()
          .put("orderId", "GPA." + UUID.randomUUID())
          .put("packageName", packageName)
          .put("productId", productId)
          .put("purchaseTime", System.currentTimeMillis())
          .put("purchaseState", 0)
          .put("developerPayload", "")
          .put("purchaseToken", UUID.randomUUID().toString())
          .toString();
      owned.put(packageName + "/inapp/" + productId, json);
      return json;
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public int isBillingSupported(int apiVersion, String packageName, String type) {
    return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))
        ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
  }

  @Override public synchronized Bundle getPurchases(int apiVersion, String packageName,
      String type, String continuationToken) {
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> data = new ArrayList<>();
    ArrayList<String> signatures = new ArrayList<>();
    // apiVersion and continuationToken are ignored and every match comes back in one bundle with
    // no INAPP_CONTINUATION_TOKEN, whereas Google Play can split a long list into pages.
    String prefix = packageName + "/" + type + "/";
    for (Map.Entry<String, String> e : owned.entrySet()) {
      if (e.getKey().startsWith(prefix)) {
        items.add(e.getKey().substring(prefix.length()));
        data.add(e.getValue());
        signatures.add("");
      }
    }
    Bundle bundle = result(RESULT_OK);
    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return bundle;
  }

  @Override public synchronized int consumePurchase(int apiVersion, String packageName,
      String purchaseToken) {
    for (Map.Entry<String, String> e : owned.entrySet()) {
      if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
        owned.remove(e.getKey());
        return RESULT_OK;
      }
    }
    return RESULT_ITEM_NOT_OWNED;
  }

  // no store listing, purchase screen or history here
  @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type,
      Bundle skus) {
    return result(RESULT_BILLING_UNAVAILABLE);
  }

  @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
      String type, String developerPayload) {
    return result(RESULT_BILLING_UNAVAILABLE);
  }

  @Override public int stub(int apiVersion, String packageName, String type) {
    return RESULT_BILLING_UNAVAILABLE;
  }

  @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName,
      List<String> oldSkus, String newSku, String type, String developerPayload) {
    return result(RESULT_BILLING_UNAVAILABLE);
  }

  @Override public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku,
      String type, String developerPayload, Bundle extraParams) {
    return result(RESULT_BILLING_UNAVAILABLE);
  }

  @Override public Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
      String continuationToken, Bundle extraParams) {
    return result(RESULT_BILLING_UNAVAILABLE);
  }

  @Override public int isBillingSupportedExtraParams(int apiVersion, String packageName,
      String type, Bundle extraParams) {
    return isBillingSupported(apiVersion, packageName, type);
  }

  private static Bundle result(int code) {
    Bundle bundle = new Bundle();
    bundle.putInt("RESPONSE_CODE", code);
    return bundle;
  }
}
