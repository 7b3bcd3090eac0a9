package app.quiz;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 30+ window calls, kept apart so older releases never load them. */
public abstract class WindowInsetsHelper {

    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    // Only the light-navigation-bars bit is set or cleared.
    public static void setSystemBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
