/*
 * Logs an install analytics event when a broadcast arrives with a non-empty "referrer" string
 * extra. The referrer goes into a Bundle under REFERRER_ANALYTIC_KEY and is sent as an
 * APP_ONINSTALL_EVENT_ANALYTIC_KEY event through the context's FirebaseAnalytics instance.
 */
package com.quavevex.coindrop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

const val REFERRER_ANALYTIC_KEY = "referrer"
const val APP_ONINSTALL_EVENT_ANALYTIC_KEY = "install_app"

class AppInstallReceiver : BroadcastReceiver() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var analyticsBundle: Bundle
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            var referrerUrl = ""
            try {
                // A missing extra comes back as null, so this assignment to a non-null String
                // throws. The catch prints it and referrerUrl stays empty, so no event is logged.
                referrerUrl = it.getStringExtra("referrer")
            } catch (e: Throwable) {
                println(e)
            }
            if (referrerUrl.isNotEmpty()) {
                context?.let {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(it)
                    analyticsBundle = Bundle()
                    analyticsBundle.putString(REFERRER_ANALYTIC_KEY, referrerUrl)
                    firebaseAnalytics.logEvent(APP_ONINSTALL_EVENT_ANALYTIC_KEY, analyticsBundle)
                }
            }
        }
    }
}
