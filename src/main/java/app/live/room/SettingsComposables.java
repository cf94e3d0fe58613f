/*
 * Draws composable bodies that show the current language or let the user change it. All three
 * bodies skip themselves under the same flag test. The row and column nodes are built by hand:
 * read the measure policy, key hash, composition locals and materialized modifier, start a
 * reusable node, create it or reuse it, apply the four setters, emit the children, then end the
 * node. currentLanguage is the only data the bodies read. The picker stores its two selection
 * actions in remembered slots, so recomposition reuses them.
 */
package app.live.room;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SettingsKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import settings.SettingRows;
import strings.ComposeStrings;
import strings.LanguageActions;
import widgets.Labels;

/**
 * composableId picks the body. Case 0 is a row with an icon and the current language. Case 1 is that
 * language text alone. Any other value is the language picker column.
 */
public final class SettingsComposables implements Function3 {
    /**
     * Chooses the body in invoke. Only 0 and 1 are matched by value, and every other value draws
     * the picker.
     */
    public final int composableId;
    public final String currentLanguage;

    /**
     * The constructor takes currentLanguage first and composableId second, which is the reverse of
     * the field order.
     */
    public SettingsComposables(String currentLanguage, int composableId) {
        this.composableId = composableId;
        this.currentLanguage = currentLanguage;
    }

    @Override
    public final Object invoke(Object scope, Object composerArgument, Object changed) {
        switch (this.composableId) {
            case 0: {
                Composer composer = (Composer) composerArgument;
                // The body is skipped only when the flags masked with 0x11 equal exactly 16 and
                // getSkipping() returns true. For example, 17 & 0x11 = 17 always renders.
                if ((((Number) changed).intValue() & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Modifier.Companion modifier = Modifier.Companion;
                    // The row fills the full width and has 16 of padding.
                    Modifier rowModifier = Forwarders.padding(SizeKt.fillMaxWidth(modifier, 1.0f), 16);
                    // Children are placed from the start edge and centered vertically.
                    MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getCenterVertically(), composer, 0);
                    int rowKey = composer.getCompoundKeyHash();
                    CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
                    Modifier rowMaterialized = ComposedModifierKt.materializeModifier(composer, rowModifier);
                    Function0<ComposeUiNode> rowNode = ComposeUiNode.Companion.getConstructor();
                    // A new node is created only while the composer is inserting. On recomposition
                    // the existing node is reused.
                    composer.startReusableNode();
                    if (composer.getInserting()) {
                        composer.createNode(rowNode);
                    } else {
                        composer.useNode();
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, rowPolicy);
                    Forwarders.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, rowLocals);
                    Function2<ComposeUiNode, Integer, Unit> rowSetKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    // The key hash is written on insert, or when the remembered value differs from
                    // the current key, so an unchanged key skips the setter.
                    if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rowKey))) {
                        Forwarders.setKeyHash(rowKey, composer, rowKey, rowSetKey);
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetModifier(), composer, rowMaterialized);
                    ImageVector icon = SettingsKt.getSettings(Icons.Filled.INSTANCE);
                    ProvidableCompositionLocal<ColorScheme> colors = ColorSchemeKt.getLocalColorScheme();
                    // A 16-size settings icon tinted with the scheme's primary color, with a null
                    // description.
                    Forwarders.Icon(icon, null, Forwarders.size(modifier, 16), Forwarders.primary(composer.consume(colors)), composer, 432, 0);
                    SpacerKt.Spacer(Forwarders.width(modifier, 8), composer, 0);
                    // The label takes weight 1 with fill on, so it uses the width left after the
                    // icon and spacer. It is drawn at 13 in onSurfaceVariant.
                    Labels.Label(this.currentLanguage, Forwarders.onSurfaceVariant(composer.consume(colors)), 13.0f, RowScopeInstance.INSTANCE.weight(modifier, 1.0f, true), null, false, composer, 384, 48);
                    // endNode closes the row before the divider, so the divider sits below the row
                    // as a sibling rather than inside it.
                    composer.endNode();
                    Forwarders.HorizontalDivider(null, 0.0f, 0L, composer, 0, 7);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArgument;
                if ((((Number) changed).intValue() & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Shows currentLanguage on its own at 11sp, with no modifier or color of its
                    // own.
                    Forwarders.Text(this.currentLanguage, null, 0L, TextUnitKt.getSp(11), null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 3072, 3072, 122870);
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArgument;
                if ((((Number) changed).intValue() & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Modifier.Companion modifier = Modifier.Companion;
                    MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
                    int columnKey = composer.getCompoundKeyHash();
                    CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
                    // The column uses the bare Modifier, so it adds no padding or size.
                    Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, modifier);
                    Function0<ComposeUiNode> columnNode = ComposeUiNode.Companion.getConstructor();
                    composer.startReusableNode();
                    if (composer.getInserting()) {
                        composer.createNode(columnNode);
                    } else {
                        composer.useNode();
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, columnPolicy);
                    Forwarders.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, columnLocals);
                    Function2<ComposeUiNode, Integer, Unit> columnSetKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(columnKey))) {
                        Forwarders.setKeyHash(columnKey, composer, columnKey, columnSetKey);
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetModifier(), composer, columnMaterialized);
                    String languageLabel = ComposeStrings.localized("setting.language", composer);
                    // Padding for the "setting.language" heading above the two options.
                    Modifier labelPadding = Forwarders.padding(modifier, 16, 12, 0.0f, 4, 4);
                    long fontSize = TextUnitKt.getSp(12);
                    ProvidableCompositionLocal<ColorScheme> colors = ColorSchemeKt.getLocalColorScheme();
                    Forwarders.Text(languageLabel, labelPadding, Forwarders.onSurfaceVariant(composer.consume(colors)), fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
                    String labelZh = ComposeStrings.localized("language.zhCN", composer);
                    // A match requires exactly "zh-CN". areEqual also accepts a null
                    // currentLanguage, which simply leaves this option unselected.
                    boolean zhSelected = Intrinsics.areEqual(this.currentLanguage, "zh-CN");
                    // Each option has its own keyed replace group, so its remembered action stays
                    // in its own slot.
                    composer.startReplaceGroup(124122226);
                    Object zhAction = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    // LanguageActions(4) is built only when the slot read back equals the empty
                    // marker, then stored with updateRememberedValue. Later passes reuse the stored instance instead
                    // of creating another.
                    if (zhAction == empty) {
                        zhAction = new LanguageActions(4);
                        composer.updateRememberedValue(zhAction);
                    }
                    Function0 onSelectZh = (Function0) zhAction;
                    composer.endReplaceGroup();
                    SettingRows.LanguageOption(labelZh, zhSelected, onSelectZh, composer, 384);
                    // The divider between the two options uses the outline color at 40% alpha.
                    Forwarders.HorizontalDivider(null, 0.0f, Forwarders.withAlpha(0.4f, Forwarders.outline(composer.consume(colors))), composer, 0, 3);
                    String labelEn = ComposeStrings.localized("language.enUS", composer);
                    boolean enSelected = Intrinsics.areEqual(this.currentLanguage, "en-US");
                    composer.startReplaceGroup(124129714);
                    Object enAction = composer.rememberedValue();
                    if (enAction == empty) {
                        // Built with the same pattern as the zh-CN action, using its own slot and
                        // LanguageActions(5).
                        enAction = new LanguageActions(5);
                        composer.updateRememberedValue(enAction);
                    }
                    Function0 onSelectEn = (Function0) enAction;
                    composer.endReplaceGroup();
                    SettingRows.LanguageOption(labelEn, enSelected, onSelectEn, composer, 384);
                    // Closes the column once both options have been emitted.
                    composer.endNode();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
