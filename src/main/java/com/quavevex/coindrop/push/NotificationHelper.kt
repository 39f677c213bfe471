/*
 * Schedules a daily 19:00 local-time alarm that broadcasts to AlarmReceiver, and posts a
 * notification with PushDataHelper text that reopens StartActivity through a back stack when
 * tapped. On Android O and later the channel is registered before each post, because notifications
 * on an unregistered channel are not shown.
 */
package com.quavevex.coindrop.push

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.quavevex.coindrop.AlarmReceiver
import com.quavevex.coindrop.R
import com.quavevex.coindrop.StartActivity
import java.util.Calendar

fun schedulePushNotification(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)
    // The same request code and intent on every launch return the same PendingIntent, so
    // setRepeating replaces the earlier alarm instead of adding another.
    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    calendar[Calendar.HOUR_OF_DAY] = 19
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    // Past 19 h the first alarm is tomorrow's, so it does not fire at once.
    if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
    // RTC_WAKEUP fires at wall-clock time even while the device sleeps; for example, if this is
    // called at 20:30, the first alarm fires at 19:00 the next day.
    alarmManager.setRepeating(
        AlarmManager.RTC_WAKEUP,
        calendar.timeInMillis,
        AlarmManager.INTERVAL_DAY,
        pendingIntent
    )
}

fun showRandomPush(context: Context) {
    val resultIntent = Intent(context, StartActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(context)
    stackBuilder.addParentStack(StartActivity::class.java)
    stackBuilder.addNextIntent(resultIntent)
    val pending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    val channelId = "rabId"
    val pushData = PushDataHelper.getPushData()
    val notification = NotificationCompat.Builder(context, channelId)
        .setContentTitle(pushData.title)
        .setContentText(pushData.body)
        .setContentTitle(pushData.title)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(pending)
        .build()
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            channelId,
            "rab channel", NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = "This is rabChannel"
        // Creating a channel whose id already exists is harmless; only its name and description
        // can change.
        notificationManager.createNotificationChannel(channel)
    }
    // The fixed id 123 makes each new push replace the previous one instead of piling up.
    notificationManager.notify(123, notification)
}
