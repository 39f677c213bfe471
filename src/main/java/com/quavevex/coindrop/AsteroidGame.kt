/*
 * Root libGDX game that switches between the menu and level screens, where Game.setScreen hides
 * the current screen before showing the new one. The companion holds the preference file and score
 * key names MenuScreen reads.
 */
package com.quavevex.coindrop

import com.badlogic.gdx.Game

class AsteroidGame : Game() {
    override fun create() {
        showMenu()
    }

    fun startGame() {
        setScreen(LevelScreen(this))
    }

    fun showMenu() {
        setScreen(MenuScreen(this))
    }

    companion object {
        const val GAME_PREF_NAME = "COIN_DROP_GAME_PREF_NAME"
        const val GAME_SCORE1_PREF_NAME = "GAME_SCORE1_PREF_NAME"
        const val GAME_SCORE2_PREF_NAME = "GAME_SCORE2_PREF_NAME"
        const val GAME_SCORE3_PREF_NAME = "GAME_SCORE3_PREF_NAME"
    }
}
