package app.live.room;

import T.C2_2;
import settings.SettingRows;
import strings.ComposeStrings;
import strings.LanguageActions;
import widgets.Labels;

/**
 * classId picks the body. Case 0 is a row with an icon and the current language. Case 1 is that
 * language text alone. Any other value is the language picker column.
 */
public final class SettingsComposables implements B4.f_2 {
    public final int classId;
    public final String $currentLanguage;

    public SettingsComposables(String str, int i) {
        this.classId = i;
        this.$currentLanguage = str;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        String label;
        switch (this.classId) {
            case 0:
                X.q q1 = (X.q) obj2;
                // The body is skipped only when the flags masked with 0x11 equal exactly 16 and
                // B() returns true. For example, 17 & 0x11 = 17 always renders.
                if ((((Number) obj3).intValue() & 0x11) == 16 && q1.B()) {
                    q1.P();
                } else {
                    j0.l_2 modifier = j0.l_2.b;
                    j0.o_2 rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.e(modifier, 1.0f), 16);
                    A.u0_2 rowPolicy = A.s0_2.b(A.m_2.a, j0.b_2.j, q1, 0);
                    int rowKey = q1.P;
                    X.j0_2 rowLocals = q1.m();
                    j0.o_2 rowMaterialized = j0.a_2.d(q1, rowModifier);
                    I0.k.d0.getClass();
                    I0.i_2 rowNode = I0.j_2.b;
                    q1.Z();
                    if (q1.O) {
                        q1.l(rowNode);
                    } else {
                        q1.i0();
                    }
                    X.d_2.V(I0.j_2.f, q1, rowPolicy);
                    X.d_2.V(I0.j_2.e, q1, rowLocals);
                    I0.h_2 rowSetKey = I0.j_2.g;
                    if (q1.O || !C4.l_2.a(q1.K(), Integer.valueOf(rowKey))) {
                        com.umeng.commonsdk.a_2.q(rowKey, q1, rowKey, rowSetKey);
                    }
                    X.d_2.V(I0.j_2.d, q1, rowMaterialized);
                    w0.f_2 icon = Z2.f_2.y();
                    X.S0_2 colors = T.U_2.a;
                    T.C0_2.a(icon, null, androidx.compose.foundation.layout.c_2.l(modifier, 16), ((T.S_2) q1.k(colors)).a, q1, 432, 0);
                    A.e_2.a(q1, androidx.compose.foundation.layout.c_2.p(modifier, 8));
                    Labels.Label(this.$currentLanguage, ((T.S_2) q1.k(colors)).s, 13.0f, A.v0_2.a(modifier, 1.0f), null, false, q1, 384, 48);
                    q1.p(true);
                    T.G0_2.f(null, 0.0f, 0L, q1, 0, 7);
                }
                return n4.A_2.a;
            case 1:
                X.q q2 = (X.q) obj2;
                if ((((Number) obj3).intValue() & 0x11) == 16 && q2.B()) {
                    q2.P();
                } else {
                    // Shows only the current language text, with no icon or row around it.
                    C2_2.b(this.$currentLanguage, null, 0L, E4.a_2.l0(11), null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, q2, 3072, 3072, 122870);
                }
                return n4.A_2.a;
            default:
                X.q q3 = (X.q) obj2;
                if ((((Number) obj3).intValue() & 0x11) == 16 && q3.B()) {
                    q3.P();
                } else {
                    j0.l_2 oVar = j0.l_2.b;
                    A.z_2 columnPolicy = A.x_2.a(A.m_2.c, j0.b_2.l, q3, 0);
                    int columnKey = q3.P;
                    X.j0_2 columnLocals = q3.m();
                    j0.o_2 columnMaterialized = j0.a_2.d(q3, oVar);
                    I0.k.d0.getClass();
                    I0.i_2 columnNode = I0.j_2.b;
                    q3.Z();
                    if (q3.O) {
                        q3.l(columnNode);
                    } else {
                        q3.i0();
                    }
                    X.d_2.V(I0.j_2.f, q3, columnPolicy);
                    X.d_2.V(I0.j_2.e, q3, columnLocals);
                    I0.h_2 columnSetKey = I0.j_2.g;
                    if (q3.O || !C4.l_2.a(q3.K(), Integer.valueOf(columnKey))) {
                        com.umeng.commonsdk.a_2.q(columnKey, q3, columnKey, columnSetKey);
                    }
                    X.d_2.V(I0.j_2.d, q3, columnMaterialized);
                    String languageLabel = ComposeStrings.localized("setting.language", q3);
                    j0.o_2 labelPadding = androidx.compose.foundation.layout.a_2.n(oVar, 16, 12, 0.0f, 4, 4);
                    long fontSize = E4.a_2.l0(12);
                    X.S0_2 colors2 = T.U_2.a;
                    C2_2.b(languageLabel, labelPadding, ((T.S_2) q3.k(colors2)).s, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, q3, 3120, 0, 131056);
                    String labelZh = ComposeStrings.localized("language.zhCN", q3);
                    label = this.$currentLanguage;
                    // An option is marked selected only on an exact match with "zh-CN" or "en-US".
                    // Any other value leaves both options unselected.
                    boolean z = C4.l_2.a(label, "zh-CN");
                    q3.V(124122226);
                    Object zhAction = q3.K();
                    X.T_2 empty = X.l_2.a;
                    // LanguageActions(4) is built only when the slot read back equals the empty
                    // marker, then stored with f0. Later passes reuse the stored instance instead
                    // of creating another.
                    if (zhAction == empty) {
                        zhAction = new LanguageActions(4);
                        q3.f0(zhAction);
                    }
                    B4.a_2 onSelectZh = (B4.a_2) zhAction;
                    q3.p(false);
                    SettingRows.LanguageOption(labelZh, z, onSelectZh, q3, 384);
                    T.G0_2.f(null, 0.0f, q0.u_2.c(0.4f, ((T.S_2) q3.k(colors2)).r), q3, 0, 3);
                    String labelEn = ComposeStrings.localized("language.enUS", q3);
                    boolean z2 = C4.l_2.a(label, "en-US");
                    q3.V(124129714);
                    Object enAction = q3.K();
                    // Same single-creation rule as the zh option, keyed by its own group.
                    if (enAction == empty) {
                        enAction = new LanguageActions(5);
                        q3.f0(enAction);
                    }
                    B4.a_2 onSelectEn = (B4.a_2) enAction;
                    q3.p(false);
                    SettingRows.LanguageOption(labelEn, z2, onSelectEn, q3, 384);
                    q3.p(true);
                }
                return n4.A_2.a;
        }
    }
}
