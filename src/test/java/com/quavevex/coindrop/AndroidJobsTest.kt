/*
 * Starts the app's launcher activity under Robolectric and checks what the start and the daily
 * alarm leave behind. These are the SDK keys and trackers, the hosted game view, one repeating
 * alarm, the posted notification, and the analytics event for an install referrer broadcast. SDKs
 * that would need a device or network are replaced by the shadows listed in the @Config, which
 * record their calls in static fields that the tests read back.
 */
package com.quavevex.coindrop

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.ViewGroup
import com.appsflyer.AppsFlyerProperties
import com.google.firebase.FirebaseApp
import com.quavevex.coindrop.push.PushDataHelper
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class, ShadowFirebaseAnalytics::class, ShadowYandexMetrica::class])
class AndroidJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as GameApp
    /**
     * Robolectric's shadow of the system AlarmManager, through which the tests read the alarms the
     * app has set.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * The recorded events live in a companion object shared by every test in the JVM, so they are
     * emptied before each test.
     */
    @Before
    fun clearEvents() = ShadowFirebaseAnalytics.events.clear()

    @Test
    fun appStartInitialisesSdksHostsGameAndSchedulesDailyPush() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        assertEquals(app.getString(R.string.AF_DEV_KEY), AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY))
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        assertEquals(app.getString(R.string.yandex_app_metrica_DEV_KEY), ShadowYandexMetrica.apiKey)
        assertSame(app, ShadowYandexMetrica.trackedApplication)
        assertTrue(activity.applicationListener is AsteroidGame)
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is GLSurfaceView)

        // single() fails the test if the start set no alarm or more than one.
        val alarm = alarmManager.scheduledAlarms.single()
        val trigger = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(19, trigger[Calendar.HOUR_OF_DAY])
        // The first trigger must be the next 19:00 that is not in the past: at 20:00 it is
        // tomorrow's 19:00, 23 hours ahead and still within one day.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 0..AlarmManager.INTERVAL_DAY)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun dailyAlarmPostsRandomPushThatOpensStartActivity() {
        Robolectric.buildActivity(StartActivity::class.java).setup()
        // Firing the pending intent by hand stands for the alarm going off; idling the main looper
        // then delivers the broadcast to AlarmReceiver before the notification is read.
        alarmManager.scheduledAlarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The push is chosen at random, so the test gathers the title and body pairs that 500
        // draws give and checks that the shown pair is one of them.
        val items = (1..500).map { PushDataHelper.getPushData().let { it.title to it.body } }.toSet()
        val shown = notification.extras.getString(Notification.EXTRA_TITLE) to notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        assertEquals("rabId", notification.channelId)
        assertTrue(shown in items)
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertEquals(StartActivity::class.java.name, shadowOf(notification.contentIntent).savedIntents.last().component!!.className)
    }

    @Test
    fun installReferrerIsLogged() {
        sendReferrer(Intent(REFERRER_ACTION).putExtra("referrer", "utm_source=test"))

        val (name, params) = ShadowFirebaseAnalytics.events.single()
        assertEquals("install_app", name)
        assertEquals("utm_source=test", params!!.getString("referrer"))
    }

    @Test
    fun missingOrEmptyReferrerLogsNothing() {
        sendReferrer(Intent(REFERRER_ACTION))
        sendReferrer(Intent(REFERRER_ACTION).putExtra("referrer", ""))

        assertTrue(ShadowFirebaseAnalytics.events.isEmpty())
    }

    /**
     * The broadcast is delivered on the main looper, so it is idled before the test reads the
     * recorded events.
     */
    private fun sendReferrer(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        const val REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER"
    }
}
