package com.quavevex.coindrop.desktop

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.quavevex.coindrop.AsteroidGame

/**
 * Plays the game in a desktop window through libGDX's LWJGL3 backend, in the place of the phone's
 * StartActivity.
 */
fun main() {
    Lwjgl3Application(AsteroidGame(), windowConfiguration())
}

/** A portrait, phone-shaped window. */
fun windowConfiguration() = Lwjgl3ApplicationConfiguration().apply {
    setTitle("Coin Drop")
    setWindowedMode(360, 640)
    setResizable(false)
    disableAudio(true)
}
