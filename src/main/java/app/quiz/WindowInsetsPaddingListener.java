package app.quiz;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Pads a view by its base padding plus the system insets, and sets a spacer's height to the top
 * inset. The base padding is kept from construction, so each insets pass recomputes from it
 * instead of adding onto the previous result.
 */
public final class WindowInsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final View view, spacer;
    public final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public WindowInsetsPaddingListener(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, View spacer) {
        this.view = view;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.spacer = spacer;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int left, top, right, bottom;
        // From API 30 the typed insets cover the display cutout as well as the system bars. Older
        // versions use the system window insets.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            left = systemBars.left;
            top = systemBars.top;
            right = systemBars.right;
            bottom = systemBars.bottom;
        } else {
            left = insets.getSystemWindowInsetLeft();
            top = insets.getSystemWindowInsetTop();
            right = insets.getSystemWindowInsetRight();
            bottom = insets.getSystemWindowInsetBottom();
        }

        // With a base top of 16 and a top inset of 24, the top padding is 40. If the inset later
        // drops to 0, the padding returns to 16.
        this.view.setPadding(this.paddingLeft + left, this.paddingTop + top, this.paddingRight + right, this.paddingBottom + bottom);

        // The cast requires the spacer's layout params to be FrameLayout.LayoutParams, otherwise
        // it throws.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spacer.getLayoutParams();
        layoutParams.height = top;
        spacer.setLayoutParams(layoutParams);
        // The insets are returned unconsumed.
        return insets;
    }
}
