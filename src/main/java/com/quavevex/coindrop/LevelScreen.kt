/*
 * A libGDX screen for a catching game in which a timer drops a prize from the top centre every 0.8
 * s. Holding a touch slides two Box2D-backed platforms together at the centre, and releasing sends
 * them home. Overlaps are found by PrizeContactListener.preSolve during world.step. A PRIZE-type
 * contact adds a point and queues the actor, which render removes before the next step. Any other
 * type triggers gameOver, which stops spawning, freezes every action, stores the top three scores
 * and fades in a menu whose replay button calls restartGame. The init block must run before show,
 * because show's images and labels need the camera, stage and textStyle built there.
 */
package com.quavevex.coindrop

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer
import com.badlogic.gdx.physics.box2d.Contact
import com.badlogic.gdx.physics.box2d.ContactImpulse
import com.badlogic.gdx.physics.box2d.ContactListener
import com.badlogic.gdx.physics.box2d.Manifold
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.Screen
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Timer
import com.badlogic.gdx.utils.viewport.FitViewport
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE1_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE2_PREF_NAME
import com.quavevex.coindrop.AsteroidGame.Companion.GAME_SCORE3_PREF_NAME
import com.quavevex.coindrop.entities.Platform
import com.quavevex.coindrop.entities.Prize
import com.quavevex.coindrop.entities.PrizeType
import com.quavevex.coindrop.helpers.AssetDescriptors

class LevelScreen(val game: AsteroidGame) : Screen {

    companion object{
        const val pixelPerMeter = 1f
    }
    /**
     * Set by gameOver and dispose, and cleared by startGame. It gates world stepping, touch
     * handling, repeated gameOver calls and the replay button.
     */
    private var isGameStopped = false

    private val gameOverMenu = Group()
    private lateinit var leftPlatform: Platform
    private lateinit var rightPlatform: Platform
    private lateinit var bitmapFont: BitmapFont
    private lateinit var textStyle: Label.LabelStyle
    private var score: Int = 0
    private var debugRenderer = Box2DDebugRenderer()
    /**
     * Prizes still falling on stage. An entry leaves this list when it scores, when its fall
     * action ends, or on restart.
     */
    private var prizeObjects = arrayListOf<Prize>()

    /**
     * A linked set, so a prize that touches several fixtures in one step is queued only once.
     * render drains it before world.step, because the contact callbacks that fill it run inside
     * the step.
     */
    private var prizesObjectsToDelete = linkedSetOf<Prize>()
    private lateinit var bgImage: Image
    private lateinit var replayBtn: Image
    private lateinit var menuBtn: Image
    private lateinit var scoreLabel: Label
    private lateinit var gameOverLabel: Label
    private val uiGroup = Group()
    private val velocity: Int = 300
    /**
     * Each startGame creates a new Timer. gameOver, hide and dispose stop it.
     */
    private lateinit var spawnTimer: Timer

    private var screenWidth: Float = 0f
    private var screenHeight: Float = 0f
    private var platformWidth: Float = 0f
    private var platformHeight: Float = 0f

    private lateinit var camera: OrthographicCamera
    private lateinit var stage: Stage
    private lateinit var world: World
    private lateinit var batch: SpriteBatch
    private lateinit var fontBatch: SpriteBatch
    private lateinit var assetManager: AssetManager

    val drenderer: Box2DDebugRenderer =Box2DDebugRenderer()

    init {
        screenWidth = Gdx.graphics.width.toFloat()
        screenHeight = Gdx.graphics.height.toFloat()
        platformWidth = screenWidth / 3.6f
        platformHeight = screenHeight / 12
        camera = OrthographicCamera(screenWidth, screenHeight)
        // An OrthographicCamera starts centred on the origin. Shifting it by half the screen puts
        // (0,0) at the bottom-left, so stage coordinates are pixels; at 1080x1920 the centre
        // becomes (540, 960).
        camera.translate(screenWidth /2, screenHeight /2)
        val viewport = FitViewport(screenWidth, screenHeight, camera)


        stage = Stage(viewport)
        // The stage starts fully transparent so that the fadeIn in show fades the whole scene in
        // over 2 s.
        stage.addAction(Actions.alpha(0f))
        // Zero gravity with sleeping turned off. The world is only used to detect overlaps between
        // platform and prize bodies.
        world = World(Vector2(0f, 0f), false)
        // The nested listener reads and writes this screen's private score, lists and label
        // directly.
        world.setContactListener(PrizeContactListener(this))
        // The stage receives all input, including the platform touch listener added in
        // initTouchListener.
        Gdx.input.inputProcessor = stage
        batch = SpriteBatch()

        fontBatch = SpriteBatch()
        // This must run before show, because initImages and createGameOverMenu build labels from
        // textStyle.
        generateFont()
    }

    private fun initPlatforms() {
        // Platforms are screenWidth/4.1 wide and screenHeight/10 tall, with y equal to their own
        // height. At 1080x1920 each is about 263x192 at y=192, with the left one at x=72. touchUp
        // returns them to these same spots.
        leftPlatform = Platform(screenWidth / 4.1f, screenHeight / 10)
        leftPlatform.setPosition(screenWidth / 15f, leftPlatform.height)
        leftPlatform.createBody(world)
        rightPlatform = Platform(screenWidth / 4.1f, screenHeight / 10)
        // The right platform mirrors the left's 1/15 margin: 1080 - 263.4 - 72 ≈ 744.6.
        rightPlatform.setPosition(screenWidth - rightPlatform.width - screenWidth / 15f, rightPlatform.height)
        rightPlatform.createBody(world)

        stage.addActor(leftPlatform)
        stage.addActor(rightPlatform)
    }

    /**
     * Each call builds fresh platform actors and a fresh timer, so restartGame must remove the old
     * platforms first.
     */
    private fun startGame() {
        isGameStopped = false
        initPlatforms()
        startSpawnPrizes()
    }

    /**
     * The menu fades out over 0.8 s while play has already resumed, because startGame clears
     * isGameStopped straight away.
     */
    private fun restartGame() {
        leftPlatform.remove()
        rightPlatform.remove()
        hideGameOverMenu()
        score = 0
        scoreLabel.setText("Score: ${score}")
        prizeObjects.forEach { prize -> prize.remove() }
        prizeObjects.clear()
        startGame()
    }

    override fun show() {
        // Assets are loaded synchronously first, because initImages and createGameOverMenu call
        // assetManager.get.
        loadAssets()
        initImages()
        createGameOverMenu()
        initTouchListener()
        startGame()
        stage.addAction(Actions.fadeIn(2f))
    }

    override fun hide() {
        // A hidden level is never shown again, so its prizes stop spawning.
        spawnTimer.stop()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    /**
     * After game over the world is no longer stepped, so no new contacts occur. The stage still
     * acts and draws, so the menu fade and the replay button keep working.
     */
    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        if (!isGameStopped) {
            if (!prizesObjectsToDelete.isEmpty()) {
                prizesObjectsToDelete.forEach { prize -> prize.remove() }
                prizesObjectsToDelete.clear()
            }
            // Both the velocity and the position iteration counts are 3.
            world.step(delta, 3, 3)
        }
        stage.act(delta)
        stage.draw()
    }




    /**
     * screenWidth and screenHeight are re-read here, and later spawns and touch moves use the new
     * values.
     */
    override fun resize(width: Int, height: Int) {
        screenWidth = Gdx.graphics.width.toFloat()
        screenHeight = Gdx.graphics.height.toFloat()
        camera.viewportWidth = screenWidth
        camera.viewportHeight = screenHeight
        camera.update()
        stage.viewport.update(width, height)
    }

    /**
     * The timer is stopped and actions are cleared before the world and stage are disposed.
     * Without this, a pending spawn task or fall-end runnable would touch freed objects.
     */
    override fun dispose() {
        isGameStopped = true
        spawnTimer.stop()
        assetManager.dispose()
        prizeObjects.forEach {
            it.clearActions()
            it.remove()
        }
        prizesObjectsToDelete.forEach {
            it.clearActions()
            it.remove()
        }
        batch.dispose()
        fontBatch.dispose()
        bitmapFont.dispose()
        debugRenderer.dispose()
        drenderer.dispose()
        stage.dispose()
        world.dispose()
    }




    /**
     * preSolve disables every contact so bodies never push each other, and uses contacts only as
     * overlap events. It checks fixture A before B and returns after the first Prize it finds.
     */
    class PrizeContactListener(val levelScreen: LevelScreen) : ContactListener {
        override fun beginContact(contact: Contact?) {

        }

        override fun endContact(contact: Contact?) {

        }

        override fun preSolve(contact: Contact?, oldManifold: Manifold?) {
            if (contact != null) {
                contact.isEnabled = false
                // The check compares the exact class, so a subclass of Prize would not match.
                if (contact.fixtureA?.body?.userData?.let { it::class == Prize::class } == true) {
                    if ((contact.fixtureA.body.userData as Prize).prizeType == PrizeType.PRIZE) {
                        // If a prize touches both platforms in the same step, preSolve runs twice.
                        // The set check scores it only once.
                        if (!levelScreen.prizesObjectsToDelete.contains((contact.fixtureA.body.userData as Prize))) {
                            levelScreen.scoreLabel.setText("Score: ${++levelScreen.score}")
                            levelScreen.prizeObjects.remove(contact.fixtureA.body.userData as Prize)
                            levelScreen.prizesObjectsToDelete.add(contact.fixtureA.body.userData as Prize)
                        }
                    } else {
                        (contact.fixtureA.body.userData as Prize).showExplosion()
                        // Several contacts can fire within the step that ends the game, so this
                        // guard keeps gameOver to a single call.
                        if (!levelScreen.isGameStopped) {
                            levelScreen.gameOver()
                        }
                    }
                    return
                }
                // The same handling as above, for when the Prize is body B.
                if (contact.fixtureB?.body?.userData?.let { it::class == Prize::class } == true) {
                    if ((contact.fixtureB.body.userData as Prize).prizeType == PrizeType.PRIZE) {
                        if (!levelScreen.prizesObjectsToDelete.contains((contact.fixtureB.body.userData as Prize))) {
                            levelScreen.scoreLabel.setText("Score: ${++levelScreen.score}")
                            levelScreen.prizeObjects.remove(contact.fixtureB.body.userData as Prize)
                            levelScreen.prizesObjectsToDelete.add(contact.fixtureB.body.userData as Prize)
                        }
                    } else {
                        (contact.fixtureB.body.userData as Prize).showExplosion()
                        if (!levelScreen.isGameStopped) {
                            levelScreen.gameOver()
                        }
                    }
                    return
                }
            }
        }

        override fun postSolve(contact: Contact?, impulse: ContactImpulse?) {

        }
    }

    private fun initTouchListener() {
        stage.addListener(object : InputListener() {
            // The actions are kept in fields so that each handler can cancel exactly the move the
            // other one started.
            private var leftPlatformMoveAction: MoveToAction = MoveToAction()
            private var leftPlatformBackMoveAction: MoveToAction = MoveToAction()
            private var rightPlatformMoveAction: MoveToAction = MoveToAction()
            private var rightPlatformBackMoveAction: MoveToAction = MoveToAction()
            // Cancels any return move first so two actions do not fight. The platforms then close
            // in 0.5s, with the left's right edge and the right's left edge meeting at screenWidth
            // / 2. Returning true makes the stage send touchUp to this listener. Once the game is
            // stopped, touches leave the platforms where gameOver froze them.
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (isGameStopped) return false
                leftPlatform.removeAction(leftPlatformBackMoveAction)
                leftPlatformMoveAction = MoveToAction()
                leftPlatformMoveAction.setPosition(
                    screenWidth / 2 - leftPlatform.width, leftPlatform.y
                )
                leftPlatformMoveAction.setDuration(0.5f)
                leftPlatform.addAction(leftPlatformMoveAction)
                rightPlatform.removeAction(rightPlatformBackMoveAction)
                rightPlatformMoveAction = MoveToAction()
                rightPlatformMoveAction.setPosition(
                    screenWidth / 2, rightPlatform.y
                )
                rightPlatformMoveAction.setDuration(0.5f)
                rightPlatform.addAction(rightPlatformMoveAction)
                return true
            }

            // This runs only because touchDown returned true. The platforms go home in 0.2 s,
            // faster than the 0.5 s close.
            override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                super.touchUp(event, x, y, pointer, button)
                if (!isGameStopped) {
                    leftPlatform.removeAction(leftPlatformMoveAction)
                    leftPlatformBackMoveAction = MoveToAction()
                    leftPlatformBackMoveAction.setPosition(
                        screenWidth / 15f, leftPlatform.height
                    )
                    leftPlatformBackMoveAction.setDuration(0.2f)
                    leftPlatform.addAction(leftPlatformBackMoveAction)
                    rightPlatform.removeAction(rightPlatformMoveAction)
                    rightPlatformBackMoveAction = MoveToAction()
                    rightPlatformBackMoveAction.setPosition(
                        screenWidth - rightPlatform.width - screenWidth / 15f, rightPlatform.height
                    )
                    rightPlatformBackMoveAction.setDuration(0.2f)
                    rightPlatform.addAction(rightPlatformBackMoveAction)
                }
            }
        })
    }

    private fun initImages() {
        // The range 0..2 includes both ends. The else branch exists only because a when over an
        // Int used as an expression must be exhaustive.
        val rand = (0..2).random()
        val texture = when(rand){
            0 -> assetManager.get(AssetDescriptors.bg_nightTexture)
            1 -> assetManager.get(AssetDescriptors.bg_morningTexture)
            2 -> assetManager.get(AssetDescriptors.bg_eveningTexture)
            else -> assetManager.get(AssetDescriptors.bg_nightTexture)
        }
        bgImage = Image(texture)
        bgImage.setSize(screenWidth, screenHeight)
        bgImage.setPosition(0f, 0f)
        // The background is added before the label, the button, the platforms and the prizes, so
        // it is drawn beneath all of them.
        stage.addActor(bgImage)
        scoreLabel = Label("Score: $score", textStyle)

        // The label is centred horizontally, with its bottom 1.5 label-heights below the top edge.
        scoreLabel.setPosition(screenWidth/2- scoreLabel.width/2, screenHeight - scoreLabel.height* 1.5f)
        stage.addActor(scoreLabel)
        val btnTexture = assetManager.get(AssetDescriptors.tableBtnTexture)
        menuBtn = Image(btnTexture)
        menuBtn.setSize(screenWidth / 8f, screenWidth / 8f)
        // The button is a square one-eighth of the width, inset by half its size. At width 1080 it
        // is 135 px at x=67.5.
        menuBtn.setPosition(menuBtn.width/2, screenHeight - menuBtn.height* 1.5f)
        menuBtn.addListener(object : InputListener(){
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                game.showMenu()
                return false
            }
        })
        stage.addActor(menuBtn)
    }

    private fun startSpawnPrizes() {
        spawnTimer = Timer()
        spawnTimer.scheduleTask(object : Timer.Task() {
            override fun run() {
                spawnPrize()
            }
        }, 0f, 0.8f)
    }

    private fun spawnPrize() {
        // One of the first three PrizeType values is picked with equal chance. Only PRIZE scores;
        // the others end the game on contact.
        val prizeType: PrizeType = PrizeType.values()[(0..2).random()]
        val prize = Prize(screenWidth / 6f, screenWidth / 6f, prizeType)
        // The prize is a square screenWidth/6 wide, centred, with its bottom edge at the top of
        // the screen. At 1080x1920 it is 180 px across.
        prize.setPosition(screenWidth / 2 - prize.width / 2, screenHeight)
        prize.createBody(world)
        stage.addActor(prize)
        prizeObjects.add(prize)
        val prizeMoveToAction = MoveToAction()
        // The prize falls until it is fully below the screen: 1920+180 = 2100 px in 3.4 s, about
        // 618 px/s.
        prizeMoveToAction.setPosition(prize.x, -prize.height)
        prizeMoveToAction.duration = 3.4f
        // When the fall completes, the prize is dropped from the list and the stage. gameOver
        // clears this sequence, so the removal never runs for frozen prizes.
        prize.addAction(Actions.sequence(prizeMoveToAction, object : RunnableAction() {
            override fun run() {
                prizeObjects.remove(prize)
                prize.remove()
            }
        }))
    }

    /**
     * Clearing prize actions freezes them mid-fall. Their removal action never runs, so they stay
     * in prizeObjects until restartGame clears them.
     */
    private fun gameOver() {
        isGameStopped = true
        // The score is stored before any reset. restartGame is the only place that zeroes it.
        saveScore()
        spawnTimer.stop()
        prizeObjects.forEach { element ->
            element.clearActions()
        }
        // This halts any platform move in progress, and touches are ignored from here on.
        leftPlatform.clearActions()
        rightPlatform.clearActions()
        showGameOver()
    }

    private fun showGameOver() {
        // The menu is at alpha 0, set by createGameOverMenu or left by the last fadeOut, so it
        // fades in from invisible.
        stage.addActor(gameOverMenu)
        gameOverMenu.addAction(Actions.fadeIn(2f))
    }

    private fun hideGameOverMenu() {
        // The menu stays on stage and touchable until the 0.8 s fade ends and the runnable removes
        // it.
        gameOverMenu.addAction(
            SequenceAction(
                Actions.fadeOut(0.8f),
                object : RunnableAction() {
                    override fun run() {
                        gameOverMenu.remove()
                    }
                }
            )
        )
    }

    private fun createGameOverMenu() {
        gameOverLabel = Label("Game over!", textStyle)
        gameOverLabel.setColor(Color.RED)
        gameOverLabel.setPosition(screenWidth / 2 - gameOverLabel.width / 2, screenHeight / 2)
        val restartBtnTexture = assetManager.get(AssetDescriptors.restartTexture)

        replayBtn = Image(restartBtnTexture)
        // The image starts at the texture's size, so this keeps the aspect ratio. A 300x100
        // texture at width 1080 becomes 360x120.
        replayBtn.setSize(screenWidth / 3, (screenWidth / 3) * (replayBtn.height / replayBtn.width))
        // The button is centred and placed two button-heights below the label's baseline.
        replayBtn.setPosition(
            screenWidth / 2 - replayBtn.width / 2,
            gameOverLabel.y - replayBtn.height * 2
        )
        replayBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?,
                x: Float, y: Float,
                pointer: Int, button: Int
            ): Boolean {
                // The button stays touchable while the menu fades out, so only a stopped game restarts.
                if (isGameStopped) restartGame()
                // Returning false means the stage sends no touchUp to this button.
                return false
            }
        })
        gameOverMenu.addActor(gameOverLabel)
        gameOverMenu.addActor(replayBtn)
        // The menu starts invisible so that the first showGameOver fade begins from zero.
        gameOverMenu.addAction(Actions.alpha(0f))
    }

    private fun loadAssets() {

        assetManager = AssetManager()
        assetManager.load(AssetDescriptors.bg_nightTexture)
        assetManager.load(AssetDescriptors.bg_morningTexture)
        assetManager.load(AssetDescriptors.bg_eveningTexture)
        assetManager.load(AssetDescriptors.restartTexture)
        assetManager.load(AssetDescriptors.tableBtnTexture)
        // This blocks until all five textures are loaded, so the later get calls succeed.
        assetManager.finishLoading()
    }

    private fun generateFont() {

        val fontFileHandler = Gdx.files.internal("bitmapfont/Amatic-Bold.ttf");
        val fontGenerator = FreeTypeFontGenerator(fontFileHandler);

        val fontParameter = FreeTypeFontGenerator.FreeTypeFontParameter();
        // The 44 base size is scaled by screen density; at density 2.0 this gives an 88 px font.
        fontParameter.size = (44 * Gdx.graphics.density).toInt();
        fontParameter.color = Color.WHITE;
        bitmapFont = fontGenerator.generateFont(fontParameter);
        // The generator is no longer needed once the font is built. bitmapFont lives on until
        // dispose.
        fontGenerator.dispose();
        textStyle = Label.LabelStyle(
            bitmapFont,
            Color.WHITE
        );
    }

    // Inserts the current score into the stored top three, shifting lower places down
    private fun saveScore(){
        var topScore1 = Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE1_PREF_NAME)
        var topScore2 = Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE2_PREF_NAME)
        var topScore3 = Gdx.app.getPreferences(GAME_PREF_NAME).getInteger(GAME_SCORE3_PREF_NAME)
        // Missing keys read as 0. With stored scores 10, 7, 4, a score of 8 gives 10, 8, 7. A
        // score equal to a stored value matches no branch and changes nothing.
        if (score > topScore1){

            topScore3 = topScore2
            topScore2 = topScore1
            topScore1 = score
        }else if(score>topScore2 && score<topScore1){
            topScore3 = topScore2
            topScore2 = score
        }else if(score>topScore3 && score<topScore2){
            topScore3 = score
        }

        // flush writes all three values to persistent storage at once.
        Gdx.app.getPreferences(GAME_PREF_NAME)
            .putInteger(GAME_SCORE1_PREF_NAME, topScore1)
            .putInteger(GAME_SCORE2_PREF_NAME, topScore2)
            .putInteger(GAME_SCORE3_PREF_NAME, topScore3)
            .flush()
    }

}
