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
 * classId picks the body. Case 0 is a row with an icon and the current language. Case 1 is that
 * language text alone. Any other value is the language picker column.
 */
public final class SettingsComposables implements Function3 {
    public final int classId;
    public final String $currentLanguage;

    public SettingsComposables(String str, int i) {
        this.classId = i;
        this.$currentLanguage = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String label;
        switch (this.classId) {
            case 0:
                Composer q1 = (Composer) obj2;
                // The body is skipped only when the flags masked with 0x11 equal exactly 16 and
                // getSkipping() returns true. For example, 17 & 0x11 = 17 always renders.
                if ((((Number) obj3).intValue() & 0x11) == 16 && q1.getSkipping()) {
                    q1.skipToGroupEnd();
                } else {
                    Modifier.Companion modifier = Modifier.Companion;
                    Modifier rowModifier = Forwarders.padding(SizeKt.fillMaxWidth(modifier, 1.0f), 16);
                    MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getCenterVertically(), q1, 0);
                    int rowKey = q1.getCompoundKeyHash();
                    CompositionLocalMap rowLocals = q1.getCurrentCompositionLocalMap();
                    Modifier rowMaterialized = ComposedModifierKt.materializeModifier(q1, rowModifier);
                    ComposeUiNode.Companion.getClass();
                    Function0<ComposeUiNode> rowNode = ComposeUiNode.Companion.getConstructor();
                    q1.startReusableNode();
                    if (q1.getInserting()) {
                        q1.createNode(rowNode);
                    } else {
                        q1.useNode();
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetMeasurePolicy(), q1, rowPolicy);
                    Forwarders.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), q1, rowLocals);
                    Function2<ComposeUiNode, Integer, Unit> rowSetKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    if (q1.getInserting() || !Intrinsics.areEqual(q1.rememberedValue(), Integer.valueOf(rowKey))) {
                        Forwarders.setKeyHash(rowKey, q1, rowKey, rowSetKey);
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetModifier(), q1, rowMaterialized);
                    ImageVector icon = SettingsKt.getSettings(Icons.Filled.INSTANCE);
                    ProvidableCompositionLocal<ColorScheme> colors = ColorSchemeKt.getLocalColorScheme();
                    Forwarders.Icon(icon, null, Forwarders.size(modifier, 16), Forwarders.primary(q1.consume(colors)), q1, 432, 0);
                    SpacerKt.Spacer(Forwarders.width(modifier, 8), q1, 0);
                    Labels.Label(this.$currentLanguage, Forwarders.onSurfaceVariant(q1.consume(colors)), 13.0f, RowScopeInstance.INSTANCE.weight(modifier, 1.0f, true), null, false, q1, 384, 48);
                    q1.endNode();
                    Forwarders.HorizontalDivider(null, 0.0f, 0L, q1, 0, 7);
                }
                return Unit.INSTANCE;
            case 1:
                Composer q2 = (Composer) obj2;
                if ((((Number) obj3).intValue() & 0x11) == 16 && q2.getSkipping()) {
                    q2.skipToGroupEnd();
                } else {
                    // Shows only the current language text, with no icon or row around it.
                    Forwarders.Text(this.$currentLanguage, null, 0L, TextUnitKt.getSp(11), null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, q2, 3072, 3072, 122870);
                }
                return Unit.INSTANCE;
            default:
                Composer q3 = (Composer) obj2;
                if ((((Number) obj3).intValue() & 0x11) == 16 && q3.getSkipping()) {
                    q3.skipToGroupEnd();
                } else {
                    Modifier.Companion oVar = Modifier.Companion;
                    MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), q3, 0);
                    int columnKey = q3.getCompoundKeyHash();
                    CompositionLocalMap columnLocals = q3.getCurrentCompositionLocalMap();
                    Modifier columnMaterialized = ComposedModifierKt.materializeModifier(q3, oVar);
                    ComposeUiNode.Companion.getClass();
                    Function0<ComposeUiNode> columnNode = ComposeUiNode.Companion.getConstructor();
                    q3.startReusableNode();
                    if (q3.getInserting()) {
                        q3.createNode(columnNode);
                    } else {
                        q3.useNode();
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetMeasurePolicy(), q3, columnPolicy);
                    Forwarders.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), q3, columnLocals);
                    Function2<ComposeUiNode, Integer, Unit> columnSetKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    if (q3.getInserting() || !Intrinsics.areEqual(q3.rememberedValue(), Integer.valueOf(columnKey))) {
                        Forwarders.setKeyHash(columnKey, q3, columnKey, columnSetKey);
                    }
                    Forwarders.set(ComposeUiNode.Companion.getSetModifier(), q3, columnMaterialized);
                    String languageLabel = ComposeStrings.localized("setting.language", q3);
                    Modifier labelPadding = Forwarders.padding(oVar, 16, 12, 0.0f, 4, 4);
                    long fontSize = TextUnitKt.getSp(12);
                    ProvidableCompositionLocal<ColorScheme> colors2 = ColorSchemeKt.getLocalColorScheme();
                    Forwarders.Text(languageLabel, labelPadding, Forwarders.onSurfaceVariant(q3.consume(colors2)), fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, q3, 3120, 0, 131056);
                    String labelZh = ComposeStrings.localized("language.zhCN", q3);
                    label = this.$currentLanguage;
                    // An option is marked selected only on an exact match with "zh-CN" or "en-US".
                    // Any other value leaves both options unselected.
                    boolean z = Intrinsics.areEqual(label, "zh-CN");
                    q3.startReplaceGroup(124122226);
                    Object zhAction = q3.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    // LanguageActions(4) is built only when the slot read back equals the empty
                    // marker, then stored with updateRememberedValue. Later passes reuse the stored instance instead
                    // of creating another.
                    if (zhAction == empty) {
                        zhAction = new LanguageActions(4);
                        q3.updateRememberedValue(zhAction);
                    }
                    Function0 onSelectZh = (Function0) zhAction;
                    q3.endReplaceGroup();
                    SettingRows.LanguageOption(labelZh, z, onSelectZh, q3, 384);
                    Forwarders.HorizontalDivider(null, 0.0f, Forwarders.withAlpha(0.4f, Forwarders.outline(q3.consume(colors2))), q3, 0, 3);
                    String labelEn = ComposeStrings.localized("language.enUS", q3);
                    boolean z2 = Intrinsics.areEqual(label, "en-US");
                    q3.startReplaceGroup(124129714);
                    Object enAction = q3.rememberedValue();
                    // Same single-creation rule as the zh option, keyed by its own group.
                    if (enAction == empty) {
                        enAction = new LanguageActions(5);
                        q3.updateRememberedValue(enAction);
                    }
                    Function0 onSelectEn = (Function0) enAction;
                    q3.endReplaceGroup();
                    SettingRows.LanguageOption(labelEn, z2, onSelectEn, q3, 384);
                    q3.endNode();
                }
                return Unit.INSTANCE;
        }
    }
}
