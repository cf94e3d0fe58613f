/*
 * Maps a failure to screen text: an API error's own message (empty if none), an I/O error's
 * network text, else the generic text.
 */
package app.live.room

import locale.Translator
import repository.ApiException
import java.io.IOException

/** The text shown for a failed call. */
object ErrorMessages {
    fun of(error: Throwable): String = when (error) {
        is ApiException -> error.message.orEmpty()
        is IOException -> Translator.translate("error.network")
        else -> Translator.translate("error.unknown")
    }
}
