/*
 * Gson model of a reply that lists users: the status, the User list under "details" and a "reason"
 * text. All three are mapped by @SerializedName without @Expose and are read through getters only.
 */
package com.rallevia.smartsiddur.model.response;

import com.google.gson.annotations.SerializedName;
import com.rallevia.smartsiddur.model.user.User;

import java.util.List;

public class UsersResponse {

    @SerializedName("status")
    private int mStatus;

    @SerializedName("details")
    private List<User> mUsers;

    @SerializedName("reason")
    private String mReason;

    public int getStatus() {
        return mStatus;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public String getReason() {
        return mReason;
    }
}
