/*
 * Holds five analytics event names as compile-time constants, each string identical to its
 * constant's name.
 */
package com.quavevex.coindrop

class AnalyticsConstants {
    companion object {
        const val OPEN_WEB_EVENT = "OPEN_WEB_EVENT"
        const val OPEN_GAME_EVENT = "OPEN_GAME_EVENT"
        const val OPEN_REGISTRATION_EVENT = "OPEN_REGISTRATION_EVENT"
        const val OPEN_LOGIN_EVENT = "OPEN_LOGIN_EVENT"
        const val OPEN_PAYMENTS_EVENT = "OPEN_PAYMENTS_EVENT"
    }
}
