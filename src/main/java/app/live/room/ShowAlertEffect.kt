/*
 * Suspends until a 400 ms tween moves the controller's value from wherever it is to 0, or until
 * the animation is cancelled.
 */
package app.live.room

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Animates [controller] back to 0 over 400 ms. */
internal class ShowAlertEffect(private val controller: Animatable<Float, AnimationVector1D>) {
    suspend operator fun invoke() {
        controller.animateTo(0f, tween(durationMillis = 400))
    }
}
