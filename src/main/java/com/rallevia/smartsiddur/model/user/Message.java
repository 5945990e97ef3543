/*
 * Plain Gson model of one message: its body text, the sent date kept as the raw string from
 * "date_sent", and the sender's numeric id from "sent_from_id". Unlike the user classes, it is not
 * a Realm object.
 */
package com.rallevia.smartsiddur.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {
    @Expose
    @SerializedName("body")
    private String mBody;
    @Expose
    @SerializedName("date_sent")
    private String sentDate;
    @Expose
    @SerializedName("sent_from_id")
    private int sendUser;

    public String getmBody() {
        return mBody;
    }

    public void setmBody(String mBody) {
        this.mBody = mBody;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public int getSendUser() {
        return sendUser;
    }

    public void setSendUser(int sendUser) {
        this.sendUser = sendUser;
    }
}
