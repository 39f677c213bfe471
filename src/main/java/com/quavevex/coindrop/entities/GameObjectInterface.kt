/*
 * Declares an empty interface that imposes no members on its implementers.
 */
package com.quavevex.coindrop.entities

interface GameObjectInterface {
}
