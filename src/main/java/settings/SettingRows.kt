/*
 * Draws one language choice as a full-width row holding a radio button and its label, both tied to
 * the same action. The file's JvmName lets Java reach the composable through SettingRows.
 */
@file:JvmName("SettingRows")

package settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One choice of the language picker; tapping the row or its radio button runs [onClick]. */
@Composable
fun LanguageOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the padded edges are part of the tap target and a tap
    // anywhere across the row selects.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button gets the same onClick, so a tap on the button itself acts the same as a tap
        // on the row.
        RadioButton(selected = selected, onClick = onClick)
        Text(label)
    }
}
