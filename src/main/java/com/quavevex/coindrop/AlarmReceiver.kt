package com.quavevex.coindrop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quavevex.coindrop.push.showRandomPush

/**
 * Target of the daily alarm set by schedulePushNotification.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        showRandomPush(context)
    }
}
