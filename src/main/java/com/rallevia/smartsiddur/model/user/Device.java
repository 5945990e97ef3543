/*
 * Realm-stored record of one device entry, mapped from JSON by Gson, with the "app_id" key filling
 * appId. The class has only getters and setters and does no checks.
 */
package com.rallevia.smartsiddur.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Device extends RealmObject {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    private String name;

    @Expose
    private String udid;

    @Expose
    @SerializedName("added_at")
    private String addedAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("app_id")
    private int appId;

    /**
     * Realm requires a public no-argument constructor, and Gson uses it to create instances before
     * filling fields.
     */
    public Device() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
