/*
 * Drives the real game in a desktop window and checks menu scores, falling prizes, platform
 * closing, game over, replay and the return to the menu. The window runs on its own thread, so
 * every read or change of game state goes through onRender, which runs a block on the render
 * thread and hands back its result or exception; waitFor polls such blocks until they hold. Input
 * goes straight to the current screen's stage at the screen point of an actor, and the helpers
 * find actors by walking the stage's tree. All tests share one game and one window, so each starts
 * by bringing the game to the screen it needs.
 */
package com.quavevex.coindrop

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE1_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE2_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE3_PREF_NAME
import com.quavevex.coindrop.desktop.windowConfiguration
import com.quavevex.coindrop.entities.Platform
import com.quavevex.coindrop.entities.Prize
import com.quavevex.coindrop.entities.PrizeType
import com.quavevex.coindrop.helpers.getRandomX
import com.quavevex.coindrop.helpers.getRandomY
import java.nio.file.Files as NioFiles
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * Plays the game in a real LWJGL3 window, as the desktop launcher opens it, through the stage
 * that the game makes its input processor.
 */
class GameJobsTest {
    companion object {
        private val game = AsteroidGame()

        @BeforeClass
        @JvmStatic
        fun openWindow() {
            // A fresh temporary directory holds the preferences, so stored scores start empty and
            // do not mix with those of any other run.
            val preferences = NioFiles.createTempDirectory("coindrop-prefs").toString() + "/"
            // The Lwjgl3Application constructor runs the main loop until the window closes, so it
            // gets its own thread; as a daemon, that thread does not keep the JVM alive after the
            // tests.
            thread(isDaemon = true) {
                Lwjgl3Application(game, windowConfiguration().apply { setPreferencesConfig(preferences, Files.FileType.Absolute) })
            }
            // onRender needs Gdx.app to post work, and it is set only once the backend has
            // started.
            while (Gdx.app == null) Thread.sleep(50)
        }
    }

    @Test
    fun menuShowsStoredTopThree() {
        showMenu(5, 3, 1)

        assertTrue(onRender { texts() }.containsAll(listOf("1: 5", "2: 3", "3: 1")))
    }

    @Test
    fun playShowsLevelWithPrizesFallingThroughTheGap() {
        play()

        assertTrue(onRender { game.screen is LevelScreen })
        assertEquals(0, onRender { score() })
        assertEquals(2, onRender { actors<Platform>().size })
        val prize = onRender { actors<Prize>().first() }
        val startY = onRender { prize.y }
        Thread.sleep(300)
        assertTrue(onRender { prize.y } < startY)
        // The prize's center is within a pixel of the screen's middle, where the platforms leave
        // their gap.
        assertEquals(Gdx.graphics.width / 2f, onRender { prize.x + prize.width / 2 }, 1f)

        // A prize that has fallen off the screen frees both of its textures.
        waitFor { prize.stage == null }
        for (name in listOf("sprite", "explosionSprite")) {
            val sprite = Prize::class.java.getDeclaredField(name).apply { isAccessible = true }.get(prize) as Sprite
            // A disposed libGDX texture has its GL handle set to 0.
            assertEquals(name, 0, onRender { sprite.texture.textureObjectHandle })
        }
    }

    @Test
    fun heldTouchClosesPlatformsAndCaughtCoinScores() {
        play()
        playUntil { score() > 0 && !gameOver() }

        val middle = Gdx.graphics.width / 2f
        val (left, right) = onRender { actors<Platform>() }
        // Closed platforms meet at the middle: in a 360-pixel-wide window the left one ends at 180
        // and the right one starts there.
        assertEquals(middle, left.x + left.width, 0.01f)
        assertEquals(middle, right.x, 0.01f)
        waitFor { actors<Prize>().none { it.prizeType == PrizeType.PRIZE && it.y < left.y + left.height } }
        release()
        // Once released, the left platform returns to a fifteenth of the width, which is 24 pixels
        // in a 360-pixel window.
        waitFor { left.x == Gdx.graphics.width / 15f }
    }

    @Test
    fun bombOrRocketLandingEndsGameAndSavesScore() {
        showMenu(0, 0, 0)
        play()
        playUntil { gameOver() && score() > 0 }
        release()

        // After game over the prizes no longer move, so a prize's y is the same 300 ms later.
        val prize = onRender { actors<Prize>().first() }
        val frozenY = onRender { prize.y }
        Thread.sleep(300)
        assertEquals(frozenY, onRender { prize.y })
        // With 0, 0, 0 stored beforehand, the final score takes first place.
        assertEquals(listOf(onRender { score() }, 0, 0), onRender { storedScores() })

        // Only a strictly greater score is inserted, and the places below it shift down.
        val level = onRender { game.screen as LevelScreen }
        // Each case starts from 10, 7, 3. For 8, first place stays 10, 8 takes second, 7 moves to
        // third and 3 drops out.
        for ((newScore, expected) in listOf(
            12 to listOf(12, 10, 7), 8 to listOf(10, 8, 7), 5 to listOf(10, 7, 5),
            10 to listOf(10, 7, 3), 7 to listOf(10, 7, 3), 3 to listOf(10, 7, 3), 1 to listOf(10, 7, 3)
        )) {
            val stored = onRender {
                storeScores(10, 7, 3)
                // saveScore and the score field are private, so reflection sets the score and
                // calls saveScore on the render thread, and the stored values are read back in the
                // same block.
                LevelScreen::class.java.getDeclaredField("score").apply { isAccessible = true }.setInt(level, newScore)
                LevelScreen::class.java.getDeclaredMethod("saveScore").apply { isAccessible = true }.invoke(level)
                storedScores()
            }
            assertEquals("score $newScore", expected, stored)
        }
    }

    @Test
    fun replayStartsAgainFromZero() {
        play()
        playUntil { gameOver() && score() > 0 }
        release()

        tap(onRender { image("restart.png") })
        // A second tap lands while the game-over menu fades out.
        tap(onRender { image("restart.png") })

        assertEquals(0, onRender { score() })
        waitFor { !gameOver() }
        // A prize that is more than its own height below the top edge shows that spawning has
        // started again.
        waitFor { actors<Prize>().any { it.y < Gdx.graphics.height - it.height } }

        // The next game over stops all spawning.
        playUntil { gameOver() }
        release()
        val prizes = onRender { actors<Prize>().size }
        Thread.sleep(1000)
        assertEquals(prizes, onRender { actors<Prize>().size })
    }

    @Test
    fun menuButtonReturnsToMenuWithNewScores() {
        showMenu(0, 0, 0)
        play()
        playUntil { gameOver() && score() > 0 }
        val finalScore = onRender { score() }
        release()

        tap(onRender { image("table_btn.png") })

        assertTrue(onRender { game.screen is MenuScreen })
        assertTrue(onRender { texts() }.containsAll(listOf("1: $finalScore", "2: 0", "3: 0")))

        // Leaving in mid-game stops the level's prizes.
        play()
        // The level's stage is taken before leaving, because afterwards the input processor is the
        // menu's stage and the level's actors can no longer be found through it.
        val levelStage = onRender { LevelScreen::class.java.getDeclaredField("stage").apply { isAccessible = true }.get(game.screen) as Stage }
        tap(onRender { image("table_btn.png") })
        val actorsLeft = onRender { levelStage.actors.size }
        Thread.sleep(1000)
        assertEquals(actorsLeft, onRender { levelStage.actors.size })
    }

    @Test
    fun randomCoordinatesStayOnScreen() {
        onRender {
            repeat(200) {
                val x = getRandomX(20f, 2)
                val y = getRandomY(20f, 2)
                // With 20 and 2, x lies in [0, (width - 40) / 2), which is 0 up to below 160 in a
                // 360-pixel window.
                assertTrue(x >= 0 && x < (Gdx.graphics.width - 40) / 2f)
                assertTrue(y >= 0 && y < (Gdx.graphics.height - 40) / 2f)
            }
        }
    }

    /**
     * Waits at most 10 seconds. A failure inside the block, assertions included, comes back to the
     * test wrapped in an ExecutionException.
     */
    private fun <T> onRender(block: () -> T): T {
        val result = CompletableFuture<T>()
        Gdx.app.postRunnable {
            try {
                result.complete(block())
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result.get(10, TimeUnit.SECONDS)
    }

    /**
     * Polls every 30 ms. Once the deadline has passed and the condition is still false, check
     * throws IllegalStateException.
     */
    private fun waitFor(seconds: Long = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!onRender(condition)) {
            check(System.currentTimeMillis() < end) { "the game did not get there in $seconds s" }
            Thread.sleep(30)
        }
    }

    /**
     * This is whichever stage the current screen made the input processor, so the helpers see only
     * the shown screen.
     */
    private val stage get() = Gdx.input.inputProcessor as Stage

    private fun all(group: Group): List<Actor> = group.children.flatMap { listOf(it) + if (it is Group) all(it) else emptyList() }

    private inline fun <reified T : Actor> actors() = all(stage.root).filterIsInstance<T>()

    private fun texts() = actors<Label>().map { it.text.toString() }

    /**
     * Finds a button by the file name of its texture; first throws if no such image is on the
     * stage.
     */
    private fun image(asset: String) = actors<Image>().first {
        ((it.drawable as TextureRegionDrawable).region.texture.textureData as FileTextureData).fileHandle.name() == asset
    }

    private fun score() = texts().single { it.startsWith("Score: ") }.removePrefix("Score: ").toInt()

    private fun gameOver() = actors<Label>().any { it.text.toString() == "Game over!" }

    private fun storeScores(first: Int, second: Int, third: Int) {
        Gdx.app.getPreferences(GAME_PREF_NAME).putInteger(GAME_SCORE1_PREF_NAME, first)
            .putInteger(GAME_SCORE2_PREF_NAME, second).putInteger(GAME_SCORE3_PREF_NAME, third).flush()
    }

    private fun storedScores() = Gdx.app.getPreferences(GAME_PREF_NAME).let { p ->
        listOf(GAME_SCORE1_PREF_NAME, GAME_SCORE2_PREF_NAME, GAME_SCORE3_PREF_NAME).map { p.getInteger(it) }
    }

    private fun showMenu(first: Int, second: Int, third: Int) = onRender {
        storeScores(first, second, third)
        game.showMenu()
    }

    private fun play() {
        if (onRender { game.screen !is MenuScreen }) onRender { game.showMenu() }
        tap(onRender { image("play.png") })
        waitFor { actors<Prize>().isNotEmpty() }
    }

    /**
     * Converts the actor's center to the screen coordinates that touchDown and touchUp take, using
     * pointer 0 and button 0.
     */
    private fun touch(actor: Actor, down: Boolean) = onRender {
        val point = actor.localToScreenCoordinates(Vector2(actor.width / 2, actor.height / 2))
        if (down) stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0) else stage.touchUp(point.x.toInt(), point.y.toInt(), 0, 0)
    }

    private fun tap(actor: Actor) {
        touch(actor, true)
        touch(actor, false)
    }

    /**
     * Hold and release press the same actor's center, so the release comes at the point of the
     * touch.
     */
    private fun hold() = touch(onRender { actors<Label>().first() }, true)

    private fun release() = touch(onRender { actors<Label>().first() }, false)

    /** Holds the platforms together, round after round, until the falling prizes give [outcome]. */
    private fun playUntil(outcome: () -> Boolean) {
        // When the outcome holds, playUntil returns with the touch still held, so callers release
        // it. Otherwise it ends the round by releasing and restarting, and waits for the new round
        // before trying again.
        repeat(40) {
            hold()
            waitFor { gameOver() || outcome() }
            if (onRender(outcome)) return
            release()
            tap(onRender { image("restart.png") })
            waitFor { !gameOver() }
        }
        throw AssertionError("40 rounds without the outcome")
    }
}
