/*
 * Carries the title and body text shown in a push notification.
 */
package com.quavevex.coindrop.push

class PushDataEntity(
    val title: String,
    val body: String
)
