/*
 * Gson model of a reply about a single user: a numeric status, the User under "details" and a
 * "reason" text. Unlike the list reply, it has setters, so code can assemble one without parsing
 * JSON.
 */
package com.rallevia.smartsiddur.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallevia.smartsiddur.model.user.User;

public class UserResponse {
    @Expose
    @SerializedName("status")
    private int mStatus;

    @Expose
    @SerializedName("details")
    private User mUser;

    @Expose
    @SerializedName("reason")
    private String mReason;

    public int getStatus() {
        return mStatus;
    }

    public User getUser() {
        return mUser;
    }

    public String getReason() {
        return mReason;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }
}
