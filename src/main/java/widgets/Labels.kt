/*
 * Draws app text with one call. size is read as sp. With singleLine, the text is capped to one
 * line ending in an ellipsis; without it, the text wraps freely and clips. JvmName keeps the Java
 * name as Label.
 */
@file:JvmName("Labels")

package widgets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/** The app's text: [text] in [color] at [size] sp; a single line ends with an ellipsis. */
@Composable
@JvmName("Label")
fun Label(
    text: String,
    color: Color,
    size: Float,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    singleLine: Boolean = false,
) {
    Text(
        text,
        modifier,
        color = color,
        fontSize = size.sp,
        fontWeight = fontWeight,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        overflow = if (singleLine) TextOverflow.Ellipsis else TextOverflow.Clip,
    )
}
