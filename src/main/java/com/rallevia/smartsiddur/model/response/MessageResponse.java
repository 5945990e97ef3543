/*
 * Gson model of a reply that carries a numeric status, a list of Message objects under "details"
 * and a "reason" text. The fields are filled by Gson and read only through getters.
 */
package com.rallevia.smartsiddur.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallevia.smartsiddur.model.user.Message;

import java.util.List;

public class MessageResponse {
    @Expose
    @SerializedName("status")
    private int mStatus;

    @Expose
    @SerializedName("details")
    private List<Message> messages;

    @Expose
    @SerializedName("reason")
    private String mReason;

    public int getmStatus() {
        return mStatus;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getmReason() {
        return mReason;
    }
}
