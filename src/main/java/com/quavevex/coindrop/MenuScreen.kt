/*
 * Shows the main menu on a scene2d Stage: a night backdrop, a panel listing three stored scores,
 * and a play button that calls game.startGame(). show() runs its steps in a fixed order. Textures
 * must be loaded before initImages calls assetManager.get. The font and textStyle must exist
 * before the score labels are built. playBtn must exist before initListeners attaches to it. The
 * Stage is created and made the input processor at construction, so touches reach the button's
 * listener. dispose releases the textures, the stage and the font.
 */
package com.quavevex.coindrop

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.FitViewport
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE1_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE2_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE3_PREF_NAME
import com.quavevex.coindrop.helpers.AssetDescriptors.Companion.bg_nightTexture
import com.quavevex.coindrop.helpers.AssetDescriptors.Companion.playBtnTexture
import com.quavevex.coindrop.helpers.AssetDescriptors.Companion.tableTexture

class MenuScreen(val game: AsteroidGame) : Screen {

    /**
     * This screen owns the manager, and dispose frees every texture it loaded.
     */
    private val assetManager = AssetManager()
    /**
     * Sizes are captured once at construction. resize only updates the viewport, which scales the
     * layout to later size changes.
     */
    private val screenWidth = Gdx.graphics.width.toFloat()
    private val screenHeight = Gdx.graphics.height.toFloat()


    private lateinit var bgImage: Image
    private lateinit var scoreTableBg: Image
    private lateinit var playBtn: Image
    private lateinit var bitmapFont: BitmapFont
    private lateinit var textStyle: Label.LabelStyle

    private val camera = OrthographicCamera(screenWidth, screenHeight)
        .apply {
            // The camera starts centred on (0,0). Shifting it by half the screen puts world (0,0)
            // at the bottom-left corner, which the actor positions below assume.
            translate(screenWidth / 2, screenHeight / 2)
        }
    private val viewPort = FitViewport(screenWidth, screenHeight, camera)
    /**
     * Assigning the stage replaces whatever input processor was set before.
     */
    private val stage = Stage(viewPort).apply { Gdx.input.inputProcessor = this }

    override fun show() {
        loadAssets()
        generateFont()
        initImages()
        initListeners()
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage.act(delta)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        // Called without centerCamera, so the translated camera position is kept.
        viewPort.update(width, height)
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun hide() {
    }

    override fun dispose() {
        // Releases the loaded textures, the stage's batch and the generated font.
        assetManager.dispose()
        stage.dispose()
        // bitmapFont is assigned only in show, so this relies on show having run first.
        bitmapFont.dispose()
    }

    private fun initImages() {
        bgImage = Image(assetManager.get(bg_nightTexture)).apply {
            setSize(screenWidth, screenHeight)
            setPosition(0f, 0f)
            this@MenuScreen.stage.addActor(this)
        }
        scoreTableBg = Image(assetManager.get(tableTexture)).apply {
            setSize(screenWidth / 1.2f, screenHeight / 2.2f)
            // The panel is centred horizontally with its bottom edge at mid-height. For example,
            // on 1080x1920 it is 900x~873 at (90, 960).
            setPosition(screenWidth / 2 - width / 2, screenHeight / 2)
            this@MenuScreen.stage.addActor(this)
        }
        val vertTable = Table().apply {
            val labelScore1 = Label(
                "1: ${
                    Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE1_PREF_NAME)
                }", textStyle
            )
            val labelScore2 = Label(
                "2: ${
                    Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE2_PREF_NAME)
                }", textStyle
            )
            val labelScore3 = Label(
                "3: ${
                    Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE3_PREF_NAME)
                }", textStyle
            )
            // Each score gets its own left-aligned row.
            row().align(Align.left)
            add(labelScore1)
            row().align(Align.left)
            add(labelScore2)
            row().align(Align.left)
            add(labelScore3)
            // The table's origin goes at the panel's centre x, and at the panel's centre y lowered
            // by half the table's current height.
            setPosition(
                scoreTableBg.x + scoreTableBg.width / 2,
                scoreTableBg.y + scoreTableBg.height / 2 - height / 2
            )
            this@MenuScreen.stage.addActor(this)
        }
        playBtn = Image(assetManager.get(playBtnTexture)).apply {
            setSize(screenWidth / 3, screenWidth / 3)
            // A square a third of the screen width, placed 1.2 of its own height below mid-height.
            // For example, on 1080x1920: size 360, y = 960 − 432 = 528. Its top is at 888, leaving
            // a 72-pixel gap under the panel.
            setPosition(screenWidth / 2 - width / 2, screenHeight / 2 - height * 1.2f)
            this@MenuScreen.stage.addActor(this)
        }
    }

    private fun initListeners() {
        playBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int
            ): Boolean {
                game.startGame()
                // The default InputListener.touchDown returns false, so this listener gets no
                // later touchUp or drag events for this touch.
                return super.touchDown(event, x, y, pointer, button)
            }
        })
    }

    private fun loadAssets() {
        assetManager.apply {
            load(bg_nightTexture)
            load(playBtnTexture)
            load(tableTexture)
            // Blocks until all three textures are loaded, so the get calls in initImages succeed.
            finishLoading()
        }
    }

    private fun generateFont() {
        val fontGenerator = FreeTypeFontGenerator(Gdx.files.internal("bitmapfont/Amatic-Bold.ttf"))
        val fontParameter =
            FreeTypeFontGenerator.FreeTypeFontParameter().apply {
                // The font size in pixels is an eighth of the screen width, for example 135 for a
                // width of 1080.
                size = (screenWidth / 8).toInt()
                color = Color.WHITE
            }
        bitmapFont = fontGenerator.generateFont(fontParameter)
        // Only the generated BitmapFont is kept, so the generator can be freed right away.
        fontGenerator.dispose()
        textStyle = Label.LabelStyle(bitmapFont, Color.WHITE)
    }
}
