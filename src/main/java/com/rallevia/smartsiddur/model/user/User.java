/*
 * Realm-stored user account exchanged with the server through Gson. It holds identity and name
 * fields, a password, a Facebook token with its update time, keys, and the user's App records in a
 * RealmList. created_at and updated_at stay raw strings, while facebook_token_updated_at is parsed
 * into a Date. The class has only getters and setters and validates nothing.
 */
package com.rallevia.smartsiddur.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

public class User extends RealmObject {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    private String email;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    private String password;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("facebook_token")
    private String facebookToken;

    /**
     * Gson parses this key into a Date using its configured date handling, and a string it cannot
     * read makes the whole User fail to parse.
     */
    @Expose
    @SerializedName("facebook_token_updated_at")
    private Date facebookTokenUpdatedAt;

    @Expose
    @SerializedName("user_key")
    private String userKey;

    @Expose
    @SerializedName("apps")
    private RealmList<App> apps;

    @Expose
    private String url;

    @Expose
    @SerializedName("gcm_key")
    private String gcmKey;

    /**
     * apps starts as an empty list so that a User built in code, or parsed from JSON with no
     * "apps" key, has a list to add to rather than null.
     */
    public User() {
        this.apps = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public Date getFacebookTokenUpdatedAt() {
        return facebookTokenUpdatedAt;
    }

    public void setFacebookTokenUpdatedAt(Date facebookTokenUpdatedAt) {
        this.facebookTokenUpdatedAt = facebookTokenUpdatedAt;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public RealmList<App> getApps() {
        return apps;
    }

    public void setApps(RealmList<App> apps) {
        this.apps = apps;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGcmKey() {
        return gcmKey;
    }

    public void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }
}
