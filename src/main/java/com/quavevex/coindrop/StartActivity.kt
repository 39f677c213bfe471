/*
 * Starts the libGDX game as the launcher activity, then passes the activity to
 * schedulePushNotification; the top-level strings are shared preference, URL and analytics key
 * names.
 */
package com.quavevex.coindrop

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.quavevex.coindrop.push.schedulePushNotification

const val FIRST_OPEN_KEY = "FIRST_OPEN_KEY "
const val PREF = "pref"
const val TARGET = "https://target-host.example/landing"
const val FACEBOOK_DATA_KEY = "FACEBOOK_DATA_KEY"
const val EVENT_NAME_ANALYTIC_KEY = "open_app"
const val FINAL_URL_ANALYTIC_KEY = "final_url"
const val FACEBOOK_SUBS_ANALYTIC_KEY = "facebook_subs"
const val FIRST_OPEN_ANALYTIC_KEY = "first_open"
const val APPSFLYER_SUBS_ANALYTIC_KEY = "appsflyer_subs"
const val APPSFLYER_DATA_KEY = "APPSFLYER_DATA_KEY"

/**
 * Launcher activity: hosts the libGDX game and schedules the daily push.
 */
class StartActivity : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The game is created only after super.onCreate has set up the Android backend.
        initialize(AsteroidGame())
        // This runs on every onCreate, including recreation after rotation, with the activity
        // passed as the Context.
        schedulePushNotification(this)
    }
}
