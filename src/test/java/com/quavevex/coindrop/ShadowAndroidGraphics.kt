package com.quavevex.coindrop

import com.badlogic.gdx.backends.android.AndroidGraphics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no EGL: this answers libGDX's OpenGL ES 2.0 check so that its Android backend
 * builds its view. Nothing is drawn.
 */
@Implements(AndroidGraphics::class, isInAndroidSdk = false)
class ShadowAndroidGraphics {
    @Implementation
    protected fun checkGL20() = true
}
