/*
 * Sets up three analytics SDKs once per process, before any activity or receiver is created.
 * AppsFlyer is initialised with a key from string resources and a conversion listener whose
 * callbacks all do nothing, then Firebase and AppMetrica follow.
 */
package com.quavevex.coindrop

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class GameApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppsFlyerLib.getInstance()
            .init(getString(R.string.AF_DEV_KEY), object : AppsFlyerConversionListener {

                override fun onInstallConversionDataLoaded(conversionData: Map<String, String>?) {

                }

                override fun onInstallConversionFailure(errorMessage: String?) {

                }

                override fun onAppOpenAttribution(conversionData: Map<String, String>?) {

                }

                override fun onAttributionFailure(errorMessage: String?) {

                }
            }, applicationContext)
        FirebaseApp.initializeApp(this)
        val config = YandexMetricaConfig.newConfigBuilder(
            getString(R.string.yandex_app_metrica_DEV_KEY)
        ).build()
        YandexMetrica.activate(
            applicationContext,
            config
        )
        // Auto-tracking is enabled only after activate has configured AppMetrica.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
