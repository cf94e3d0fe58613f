/*
 * Sets Translator.language by action id. Ids other than 4 and 5 do nothing, and the state write
 * makes readers recompose.
 */
package strings

import locale.Translator

/** The language picker's actions: 4 switches to zh-CN, 5 to en-US. */
class LanguageActions(private val id: Int) : () -> Unit {
    override fun invoke() {
        when (id) {
            4 -> Translator.language = "zh-CN"
            5 -> Translator.language = "en-US"
        }
    }
}
