/*
 * Turns each falling coin, bomb or rocket into a sprite-backed actor with a Box2D dynamic body
 * whose user data points back to the actor. The texture is picked from the PrizeType, and an
 * explosion sprite is loaded alongside it. showExplosion swaps the drawn sprite in place.
 * createBody must run before remove, which frees the body and both textures. Position changes feed
 * into the body the same way as for Platform.
 */
package com.quavevex.coindrop.entities

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.Filter
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.FixtureDef
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.scenes.scene2d.Actor
import com.quavevex.coindrop.LevelScreen.Companion.pixelPerMeter
import com.quavevex.coindrop.helpers.GameAssets

class Prize(width: Float, height: Float, val prizeType: PrizeType) : Actor() {

    lateinit var body: Body
        private set
    lateinit var fixture: Fixture
    lateinit var world: World

    private val explosionSprite: Sprite
    private var sprite: Sprite
    /**
     * Kept apart from sprite because sprite may be swapped for the explosion, yet this texture
     * must still be disposed in remove.
     */
    private val texture: Texture

    init {
        val spritePath = when (prizeType) {
            PrizeType.PRIZE -> GameAssets.coinPath
            PrizeType.BOMB -> GameAssets.bombPath
            PrizeType.ROCKET -> GameAssets.rocketPath
        }

        explosionSprite = Sprite(Texture(GameAssets.explosionPath))
        texture = Texture(spritePath)
        sprite = Sprite(texture)

        val aspect = sprite.height / sprite.width
        // The explosion sprite gets the same size here as the prize sprite, so swapping the two
        // later does not change the drawn size.
        setSize(width, width * aspect)
    }

    fun createBody(world: World) {
        this.world = world
        val prizeBodyDef = BodyDef()

        prizeBodyDef.type = BodyDef.BodyType.DynamicBody
        prizeBodyDef.position.set((x + width / 2) / pixelPerMeter, (y + height / 2) / pixelPerMeter)

        body = world.createBody(prizeBodyDef)
        // Contact handling can fetch the Prize from the body through this back-reference.
        body.userData = this

        createFixture(body)
    }

    private fun createFixture(body: Body) {
        val shape = PolygonShape()
        // Half-extents of a third make the hitbox two thirds of the drawn width and height. A
        // prize 90 pixels wide therefore collides across only its central 60 pixels.
        shape.setAsBox(width / 3 / pixelPerMeter, height / 3 / pixelPerMeter)

        val fixtureDef = FixtureDef()
        fixtureDef.shape = shape
        fixture = body.createFixture(fixtureDef)
        val filter = Filter()
        filter.categoryBits = prizeCategory
        // Prizes collide only with platforms, so they fall through each other.
        filter.maskBits = Platform.category
        fixture.filterData = filter

        shape.dispose()
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        sprite.draw(batch)
    }

    fun showExplosion() {
        // Placed at the old sprite's spot, so the explosion appears where the prize was. Later
        // setPosition calls move the explosion sprite, because sprite now refers to it.
        explosionSprite.setPosition(sprite.x, sprite.y)
        sprite = explosionSprite
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        explosionSprite.setSize(width, height)
        sprite.setSize(width, height)
    }

    override fun setPosition(x: Float, y: Float) {
        super.setPosition(x, y)
        sprite.setPosition(x, y)
    }

    override fun positionChanged() {
        super.positionChanged()
        sprite.setPosition(x, y)

        // The body only exists after createBody has been called
        if (this::body.isInitialized) {
            body.setTransform((x + width / 2) / pixelPerMeter, (y + height / 2) / pixelPerMeter, 0f)
        }
    }

    override fun remove(): Boolean {
        clearActions()
        // Needs createBody to have run. Both textures are disposed whichever sprite is currently
        // shown.
        body.destroyFixture(fixture)
        world.destroyBody(body)
        texture.dispose()
        explosionSprite.texture.dispose()
        return super.remove()
    }

    companion object {
        const val prizeCategory: Short = 2
    }
}
