package com.rallevia.smartsiddur.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.rallevia.smartsiddur.R
import com.rallevia.smartsiddur.util.DeepLinkRouter
import com.rallevia.smartsiddur.util.SSApp
import java.util.Date

class AlarmReceiver : BroadcastReceiver() {
    val channelId = "siddur_notifications"

    override fun onReceive(context: Context, intent: Intent) {
        val jewishDate = SSApp.getInstance().jewishDate
        // Nothing is shown unless today is an Omer day; otherwise the alarm is a no-op.
        if (!jewishDate.isOmer()) return
        val parsedUri: Uri = Uri.parse("prayer/omer_menu")
        val notifIntent = DeepLinkRouter.instance.build(parsedUri, context)
        notifIntent.putExtra("push_facebook", true)
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A request code of its own, from the same time string as the notification's ID, with
        // FLAG_ONE_SHOT means each notification's tap intent can be used once.
        val contentIntent = PendingIntent.getActivity(context, ("${Date()}siddur").hashCode(), notifIntent, PendingIntent.FLAG_ONE_SHOT)
        // The channel must exist before notify on API 26+, or the notification is dropped.
        createChannel()

        val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(SSApp.getInstance().getString(R.string.app_name))
                .setContentText(SSApp.getInstance().getString(R.string.omer_title))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ID comes from the current time string, so alarms in different seconds post separate
        // notifications instead of replacing one another.
        notificationManager.notify(("${Date()}siddur").hashCode(), notification)
    }

    @SuppressLint("WrongConstant")
    fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = SSApp.getInstance().getString(R.string.channel_name)
            val descriptionText = SSApp.getInstance().getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = descriptionText
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = SSApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating only when absent keeps any settings the user changed on an existing
            // channel.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }
}
