/*
 * A box-shaped physics platform drawn from a sprite, kept in step with a Box2D dynamic body.
 * Construction loads the texture and sizes the actor. createBody then builds the body and its
 * filtered fixture at the actor's current centre. Later moves of the actor teleport the body to
 * match. remove tears down the fixture, body and texture together.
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

class Platform(width: Float, height: Float) : Actor() {

    lateinit var body: Body
        private set
    lateinit var fixture: Fixture
    lateinit var world: World

    private val sprite: Sprite

    /**
     * The width is kept and the height follows the texture's proportions, so a 200x50 texture with
     * width 100 gives a 100x25 platform.
     */
    init {
        val texture = Texture(GameAssets.platformPath)
        sprite = Sprite(texture)

        val aspect = sprite.height / sprite.width

        setSize(width, width * aspect)
    }

    /**
     * Call this after the actor has its final size, and before remove, which relies on body,
     * fixture and world being set. The body starts at wherever the actor is at this moment.
     */
    fun createBody(world: World) {
        this.world = world
        // Create our body definition
        val groundBodyDef = BodyDef()
        // Set its type and world position
        groundBodyDef.type = BodyDef.BodyType.DynamicBody
        // Box2D positions a body by its centre in meters, so the actor's bottom-left pixel corner
        // is shifted by half its size and divided by pixelPerMeter.
        groundBodyDef.position.set((x + width / 2) / pixelPerMeter, (y + height / 2) / pixelPerMeter)

        // Create a body from the defintion and add it to the world
        body = world.createBody(groundBodyDef)

        createFixture(body)
    }

    private fun createFixture(body: Body) {
        val boxShape = PolygonShape()
        // setAsBox takes half-extents, so halving width and height makes the collision box cover
        // the whole drawn platform.
        boxShape.setAsBox(width / 2 / pixelPerMeter, height / 2 / pixelPerMeter)

        val fdef = FixtureDef()
        fdef.shape = boxShape
        fixture = body.createFixture(fdef)
        val filter = Filter()
        // Platforms collide only with prizes, because the mask holds just the prize bit, so two
        // platforms pass through each other.
        filter.categoryBits = category
        filter.maskBits = Prize.prizeCategory
        fixture.filterData = filter

        boxShape.dispose()
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        sprite.draw(batch)
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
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
            // Rotation is reset to 0 on every move, so the body stays axis-aligned with the
            // sprite.
            body.setTransform((x + width / 2) / pixelPerMeter, (y + height / 2) / pixelPerMeter, 0f)
        }
    }

    /**
     * Fails if createBody was never called, since the lateinit body and fixture are read here. The
     * texture is disposed because each Platform loads its own.
     */
    override fun remove(): Boolean {
        clearActions()
        body.destroyFixture(fixture)
        world.destroyBody(body)
        sprite.texture.dispose()
        return super.remove()
    }

    companion object {
        const val category: Short = 1
    }
}
