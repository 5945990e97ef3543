/*
 * Realm-stored record of one app entry for a user, filled from JSON by Gson through keys such as
 * "app_name" and "paid_user". It holds its Device records in a RealmList and carries a "user_id"
 * number. Plain getters and setters expose every field, with no checks or side effects.
 */
package com.rallevia.smartsiddur.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class App extends RealmObject {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("app_name")
    private String appName;

    @Expose
    @SerializedName("paid_user")
    private boolean paidUser;

    @Expose
    @SerializedName("billing_source")
    private String billingSource;

    @Expose
    @SerializedName("purchased_at")
    private String purchasedAt;

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("devices")
    private RealmList<Device> devices;

    @Expose
    private String url;

    /**
     * devices starts as an empty list so that an App built in code, or parsed from JSON with no
     * "devices" key, has a list to add to rather than null.
     */
    public App() {
        this.devices = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    public void setPaidUser(boolean paidUser) {
        this.paidUser = paidUser;
    }

    public String getBillingSource() {
        return billingSource;
    }

    public void setBillingSource(String billingSource) {
        this.billingSource = billingSource;
    }

    public String getPurchasedAt() {
        return purchasedAt;
    }

    public void setPurchasedAt(String purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public RealmList<Device> getDevices() {
        return devices;
    }

    /**
     * Replaces the whole list reference; it does not merge into the existing devices.
     */
    public void setDevices(RealmList<Device> devices) {
        this.devices = devices;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
