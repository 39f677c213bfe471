/*
 * Event name and parameter key used by AppInstallReceiver when it logs an install referrer.
 */
package com.quavevex.coindrop

const val REFERRER_ANALYTIC_KEY = "referrer"
const val APP_ONINSTALL_EVENT_ANALYTIC_KEY = "install_app"
