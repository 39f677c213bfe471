/*
 * Returns a random world coordinate that keeps an object of the given offset on screen: pixel
 * bound minus offset×worldScale, divided by worldScale.
 */
package com.quavevex.coindrop.helpers

import com.badlogic.gdx.Gdx
import kotlin.random.Random

fun getRandomX(xOffset: Float, worldScale: Int): Float {
    return Random.nextInt(0, Gdx.graphics.width - (xOffset * worldScale).toInt())
        .toFloat() / worldScale
}

fun getRandomY(yOffset: Float, worldScale: Int): Float {
    return Random.nextInt(0, Gdx.graphics.height - (yOffset * worldScale).toInt())
        .toFloat() / worldScale
}
