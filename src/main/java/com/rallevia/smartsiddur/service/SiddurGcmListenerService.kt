/*
 * Turns incoming Firebase messages into app flags or notifications. onMessageReceived checks data
 * keys in a fixed order. "ad" messages are stored for unpaid users and may be shown. "update" and
 * "forced_update" only set app-wide flags. "zom" messages get "%s" in their body replaced with
 * tonight's formatted tzais time, and anything else shows its body unchanged. Every notification
 * goes through sendNotification, which reuses AlarmReceiver's channel and a fixed ID of 0, so each
 * new push replaces the one already shown.
 */
package com.rallevia.smartsiddur.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.rallevia.smartsiddur.MainActivity
import com.rallevia.smartsiddur.R
import com.rallevia.smartsiddur.model.Ad
import com.rallevia.smartsiddur.util.LoginManager
import com.rallevia.smartsiddur.util.SSApp
import com.rallevia.smartsiddur.util.UiUtils

class SiddurGcmListenerService : FirebaseMessagingService() {
    companion object {
        private val tag = javaClass.simpleName
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        Log.d(tag, message?.notification?.title ?: "no message")
        // Ad messages end here even for paid users, who get nothing stored or shown.
        if (message?.data?.get("ad") == "true") {
            if (!SSApp.getInstance().isPaid) {
                message.data?.let {
                    // push is true only for the exact string "true"; a missing key gives null, so
                    // the ad is stored but not shown.
                    val ad = Ad(it["id"], it["title"], it["message"], it["image"], it["goTo"], it["action"], it["push"]?.equals("true"))
                    LoginManager.getInstance().getUserRef("ad").push().setValue(ad)
                    //Only show push if its considered to be a push
                    if (ad.push == true) {
                        val body = message.notification?.body ?: ""
                        sendNotification(body)
                    }
                }
            }
            return
        }
        // update is checked first, so a message with both keys sets only isUpdate.
        if (message?.data?.containsKey("update") == true) {
            SSApp.getInstance().isUpdate = true
            return
        } else if (message?.data?.containsKey("forced_update") == true) {
            SSApp.getInstance().isForceUpdate = true
            return
        }
        val zom = message?.data?.containsKey("zom") ?: false
        if (zom) {
            val time = getZmanTime()
            // With no active location the time is null and the message is dropped silently.
            if (TextUtils.isEmpty(time)) return
            // A notification without a body leaves this null, so nothing is shown.
            val body = message?.notification?.body?.replace("%s", time!!)
            if (body != null) {
                sendNotification(body)
            }
        } else {
            val body = message?.notification?.body ?: ""
            sendNotification(body)
        }
    }

    private fun getZmanTime(): String? {
        if (SSApp.getInstance().activeLocation == null) return null
        // Tishrei uses the later tzais
        val date = if (SSApp.getInstance().jewishDate.jewishMonth == 7)
            UiUtils.toAppDateTime(SSApp.getInstance().activeLocation!!.calendar.tzaisGeonim6Point45Degrees)
        else
            UiUtils.toAppDateTime(SSApp.getInstance().activeLocation!!.calendar.tzaisGeonim4Point61Degrees)
        // The tzais time is rendered in 12- or 24-hour form, following the user's setting.
        return UiUtils.formatTime(date, SSApp.getInstance().is24Hours)
    }

    private fun sendNotification(messageBody: String, intentArg: Intent? = null) {
        val intent = intentArg ?: Intent(this, MainActivity::class.java).apply { putExtra("push_facebook", true) }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Pushes go out on the reminders' channel, which Android 8+ needs to show them.
        val channel = AlarmReceiver().apply { createChannel() }.channelId
        val notificationBuilder = NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using ID 0 for every push means a new one overwrites the previous notification rather
        // than stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
