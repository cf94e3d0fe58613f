package app.live.room

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/**
 * Animates [controller] to 1, holds for 2.6 s, animates it back to 0, then
 * calls [onFinished].
 */
internal class PlayCountdownEffect(
    private val controller: Animatable<Float, AnimationVector1D>,
    private val onFinished: () -> Unit,
) {
    suspend operator fun invoke() {
        controller.animateTo(1f, tween(durationMillis = 260))
        // The whole run takes about 3.12 s: 260 ms in, a 2600 ms hold, then 260 ms out.
        delay(2600)
        controller.animateTo(0f, tween(durationMillis = 260))
        // Not called if the coroutine is cancelled first.
        onFinished()
    }
}
