package strings

import androidx.compose.runtime.Composer
import locale.Translator

/** The string table as composables read it. */
object ComposeStrings {
    /**
     * The text of [key] in the chosen language. Called while [composer] composes, it reads the
     * language state there, so a language switch recomposes the caller.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun localized(key: String, composer: Composer): String = Translator.translate(key)
}
