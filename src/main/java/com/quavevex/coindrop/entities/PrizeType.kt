/*
 * Lists the three kinds of Prize, each selecting its own texture.
 */
package com.quavevex.coindrop.entities

enum class PrizeType {
    PRIZE,
    BOMB,
    ROCKET
}
