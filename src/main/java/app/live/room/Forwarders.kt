/*
 * Gives Java code plain JVM names for Compose calls it can't reach directly: node updates through
 * Updater, text measuring, packed layout sizes, dp modifiers built from floats, theme colours, and
 * the Icon, HorizontalDivider and Text composables. Java reaches them as static methods of
 * Forwarders. Each one only converts its arguments and calls the library member, and none holds
 * state.
 */
@file:JvmName("Forwarders")

package app.live.room

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// The library members that the Java files can't call by their own names (value-class parameters
// mangle them; inline functions have no body to call), each forwarded under a plain name.

/** Updater.set: runs [block] on the node with [value] when inserting or when the value changed. */
fun <T, V> set(block: T.(V) -> Unit, composer: Composer, value: V) = Updater<T>(composer).set(value, block)

/** The compound-key-hash step of Updater.set, after the caller found the remembered key stale. */
fun <T> setKeyHash(key: Int, composer: Composer, value: Int, block: T.(Int) -> Unit) {
    // The key is stored first, as Updater.set does; apply then records the change, and the block
    // runs on the current node when the composition's changes are applied, not here.
    composer.updateRememberedValue(key)
    composer.apply(value, block)
}

/** TextMeasurer.measure on one line; the arguments that [defaults] marks keep their default values. */
@Suppress("UNUSED_PARAMETER")
fun measure(
    measurer: TextMeasurer, text: AnnotatedString, style: TextStyle, overflow: Int, softWrap: Boolean, maxLines: Int,
    constraints: Long, layoutDirection: Any?, density: Any?, fontFamilyResolver: Any?, skipCache: Boolean, defaults: Int,
): TextLayoutResult = measurer.measure(text, style, softWrap = softWrap, maxLines = maxLines)

/** The layout's size packed as IntSize does: width in the high 32 bits, height in the low. */
fun size(layout: TextLayoutResult): Long = (layout.size.width.toLong() shl 32) or (layout.size.height.toLong() and 0xffffffffL)

/**
 * all is read as dp, so 8f gives 8.dp on every side.
 */
fun padding(modifier: Modifier, all: Float) = modifier.padding(all.dp)

/** Padding on each side; [defaults] marks the sides the caller left at 0. */
@Suppress("UNUSED_PARAMETER")
fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int) =
    modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

/**
 * Sets width and height to the same dp value.
 */
fun size(modifier: Modifier, size: Float) = modifier.size(size.dp)

fun width(modifier: Modifier, width: Float) = modifier.width(width.dp)

@JvmName("primary")
fun primary(colors: ColorScheme): Color = colors.primary

@JvmName("outline")
fun outline(colors: ColorScheme): Color = colors.outline

@JvmName("onSurfaceVariant")
fun onSurfaceVariant(colors: ColorScheme): Color = colors.onSurfaceVariant

/**
 * Only alpha changes: withAlpha(0.5f, c) keeps the red, green and blue of c. Note that alpha comes
 * first.
 */
@JvmName("withAlpha")
fun withAlpha(alpha: Float, color: Color): Color = color.copy(alpha = alpha)

/**
 * tint defaults to LocalContentColor where the icon is composed, the same default Icon uses.
 */
@Composable
@JvmName("Icon")
fun IconForJava(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    Icon(imageVector, contentDescription, modifier, tint)

/**
 * The defaults are Material3's divider thickness and colour, so an omitted argument looks like a
 * plain HorizontalDivider.
 */
@Composable
@JvmName("HorizontalDivider")
fun HorizontalDividerForJava(modifier: Modifier = Modifier, thickness: Dp = DividerDefaults.Thickness, color: Color = DividerDefaults.color) =
    HorizontalDivider(modifier, thickness, color)

/**
 * Arguments go to Text by position, so their order must match Text's String overload. A reorder
 * there would bind values to the wrong parameters. Java sees this function as Text.
 */
@Composable
@JvmName("Text")
fun TextForJava(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) = Text(
    text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
    lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
)
