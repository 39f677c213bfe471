/*
 * Holds the image file names as compile-time constants that AssetDescriptors reads, so renaming a
 * file here changes which texture each descriptor loads.
 */
package com.quavevex.coindrop.helpers

class GameAssets {
    companion object {
        const val coinPath = "coin.png"
        const val bombPath = "bomb.png"
        const val explosionPath = "explosion.png"
        const val restartPath = "restart.png"
        const val playBtnPath = "play.png"
        const val tablePath = "table.png"
        const val bg_morning_Path = "bg_morning.png"
        const val bg_evening_Path = "bg_evening.png"
        const val bg_night_Path = "bg_night.png"
        const val platformPath = "platform.png"
        const val rocketPath = "rocket.png"
        const val tableBtnPath = "table_btn.png"
    }
}
