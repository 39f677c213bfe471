package com.quavevex.coindrop

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.quavevex.coindrop.push.schedulePushNotification

/**
 * Launcher activity: hosts the libGDX game and schedules the daily push.
 */
class StartActivity : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(AsteroidGame())
        schedulePushNotification(this)
    }
}
