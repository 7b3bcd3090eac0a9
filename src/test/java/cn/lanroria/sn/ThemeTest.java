/*
 * Robolectric tests of theme switching. Picking a dialog item must set the stored style, the
 * activity's accent, a button's text colour and the navigation bar colour, and enable exactly one
 * of two launcher aliases, all kept across a restart. An unknown stored style falls back to pink.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;

public class ThemeTest extends UiTest {
    /**
     * Expected accent colours, as ARGB ints, for the two themes.
     */
    private static final int PINK = -4702347, MEN = -15324347;

    private void choose(String label) {
        click("切换主题");
        String[] labels = {"少女粉 · 柔和樱花", "男士 · 黑金深蓝"};
        // The dialog items follow the order of labels, so the label's index is the item clicked.
        shadowOf(dialog()).clickOnItem(List.of(labels).indexOf(label));
        idle(0);
    }

    /** The colour the app is drawn in, the enabled launcher alias and the stored style. */
    private void assertTheme(String style, int accent, String alias) {
        assertEquals("home", activity.currentScreen);
        assertEquals(style, activity.prefs.getString("theme_style", null));
        assertEquals(accent, activity.accentColor);
        assertEquals(accent, find("切换主题").getCurrentTextColor());
        assertEquals(accent, activity.getWindow().getNavigationBarColor());
        PackageManager pm = activity.getPackageManager();
        for (String name : new String[]{".LauncherPink", ".LauncherPremium"}) {
            // Each alias is checked: the expected one must be enabled and the other disabled.
            int state = pm.getComponentEnabledSetting(new ComponentName(activity, "cn.lanroria.sn" + name));
            assertEquals(name, name.equals(alias) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
        }
        List<ResolveInfo> launchers = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.lanroria.sn"), 0);
        // The launcher query must resolve exactly one entry, and it must be the enabled alias.
        assertEquals(1, launchers.size());
        assertEquals("cn.lanroria.sn" + alias, launchers.get(0).activityInfo.name);
        click("切换主题");
        // The checked item mirrors the stored style: 1 for men, 0 otherwise.
        assertEquals(style.equals("men") ? 1 : 0, dialog().getListView().getCheckedItemPosition());
        dialog().dismiss();
    }

    @Test
    public void choosingAThemeRecoloursRemembersAndSwitchesLauncher() {
        start();
        choose("男士 · 黑金深蓝");
        assertTheme("men", MEN, ".LauncherPremium");
        // start builds a new activity, so the same results show the choice was read back from
        // prefs.
        start();
        assertTheme("men", MEN, ".LauncherPremium");
        choose("少女粉 · 柔和樱花");
        assertTheme("pink", PINK, ".LauncherPink");
        start();
        assertTheme("pink", PINK, ".LauncherPink");
    }

    @Test
    public void unknownStoredThemeFallsBackToPink() {
        start();
        choose("男士 · 黑金深蓝");
        // Stores a style the dialog does not offer, then restarts.
        activity.prefs.edit().putString("theme_style", "gold").commit();
        start();
        assertTheme("pink", PINK, ".LauncherPink");
        // The essay type colour is checked after the fallback too.
        assertEquals(-5014824, activity.typeColor("essay"));
    }
}
