/*
 * Pairs each image path from GameAssets with the Texture type, giving libGDX AssetDescriptor
 * objects that an AssetManager can take for both loading and later lookup, so one descriptor names
 * the same texture across those calls. All of them live in a companion object, built once when the
 * class is first used, and are read as AssetDescriptors.name. Three hold background images and the
 * rest hold game objects and buttons.
 */
package com.quavevex.coindrop.helpers

import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.graphics.Texture

class AssetDescriptors {
    companion object {
        /**
         * Only the path and class are stored here, so a wrong file name shows up when the asset is
         * loaded, not when this object is built.
         */
        val bg_morningTexture = AssetDescriptor<Texture>(
            GameAssets.bg_morning_Path, Texture::class.java
        )
        val bg_eveningTexture = AssetDescriptor<Texture>(
            GameAssets.bg_evening_Path, Texture::class.java
        )
        val bg_nightTexture = AssetDescriptor<Texture>(
            GameAssets.bg_night_Path, Texture::class.java
        )
        val tableTexture = AssetDescriptor<Texture>(
            GameAssets.tablePath, Texture::class.java
        )
        val platformTexture = AssetDescriptor<Texture>(
            GameAssets.platformPath, Texture::class.java
        )
        val coinTexture = AssetDescriptor<Texture>(
            GameAssets.coinPath, Texture::class.java
        )
        val bombTexture = AssetDescriptor<Texture>(
            GameAssets.bombPath, Texture::class.java
        )
        val explosionTexture = AssetDescriptor<Texture>(
            GameAssets.explosionPath, Texture::class.java
        )
        val restartTexture = AssetDescriptor<Texture>(
            GameAssets.restartPath, Texture::class.java
        )
        val playBtnTexture = AssetDescriptor<Texture>(
            GameAssets.playBtnPath, Texture::class.java
        )
        val rocketTexture = AssetDescriptor<Texture>(
            GameAssets.rocketPath, Texture::class.java
        )
        val tableBtnTexture = AssetDescriptor<Texture>(
            GameAssets.tableBtnPath, Texture::class.java
        )
    }
}
