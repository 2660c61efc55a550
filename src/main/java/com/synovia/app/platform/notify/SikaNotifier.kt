/*
 * Posts the app's notifications on one channel. There are auto-cancelling messages, each under its
 * own id, and a single ongoing progress notification that each update replaces and clearProgress
 * removes. Every post goes through notify, which makes sure the channel exists first.
 */
package com.synovia.app.platform.notify

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.synovia.app.R

/** Notifications of the app: one-off messages, and the ongoing progress of the current ride. */
object SikaNotifier {
    private const val CHANNEL_ID = "sika_rides"
    private const val PROGRESS_ID = 1

    fun show(context: Context, title: String, text: String) {
        // The time-based id differs from call to call, so messages do not replace each other, and
        // the added PROGRESS_ID + 1 keeps the result off the progress id.
        notify(context, (System.currentTimeMillis() % Int.MAX_VALUE).toInt() + PROGRESS_ID + 1,
            builder(context, title, text).setAutoCancel(true))
    }

    /** Replaces the ride's progress notification; [progress] runs from 0 to 100. */
    fun showProgress(context: Context, title: String, text: String?, progress: Int) {
        notify(context, PROGRESS_ID, builder(context, title, text).setOngoing(true).setProgress(100, progress, false))
    }

    fun clearProgress(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(PROGRESS_ID)
    }

    private fun builder(context: Context, title: String, text: String?) =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_sika)
            .setContentTitle(title)
            .setContentText(text)

    private fun notify(context: Context, id: Int, builder: NotificationCompat.Builder) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating the same channel again on each post does
        // not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannels.createChannel(
                    CHANNEL_ID, "Courses", NotificationManager.IMPORTANCE_DEFAULT,
                ),
            )
        }
        manager.notify(id, builder.build())
    }
}
