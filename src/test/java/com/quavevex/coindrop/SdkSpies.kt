package com.quavevex.coindrop

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Records the events that the app hands to Firebase Analytics, whose upload a test cannot see.
 */
@Implements(FirebaseAnalytics::class, isInAndroidSdk = false)
class ShadowFirebaseAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle?>>()
    }
}

/**
 * Records how the app activates Yandex Metrica, which keeps its state for the whole JVM and so
 * answers only the first test that starts the app.
 */
@Implements(YandexMetrica::class, isInAndroidSdk = false)
class ShadowYandexMetrica {
    companion object {
        var apiKey: String? = null
        var trackedApplication: Application? = null

        @JvmStatic
        @Implementation
        fun activate(context: Context, config: YandexMetricaConfig) {
            apiKey = config.apiKey
        }

        @JvmStatic
        @Implementation
        fun enableActivityAutoTracking(application: Application) {
            trackedApplication = application
        }
    }
}
