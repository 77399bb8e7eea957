/*
 * Applies the style resource to the context's theme with force set to true, so the style's
 * attributes override any the theme already has.
 */
package color;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

/**
 * Applies a style to the context's theme and, for an activity, also to the theme of its decor view.
 */
public final class ThemeStyler {
    public static void applyStyle2(Context context, int stylesheet) {
        boolean isDominant = true;
        Resources.Theme decorCtxTheme = context.getTheme();
        decorCtxTheme.applyStyle(stylesheet, isDominant);
        if (context instanceof Activity) {
            Window decorWindow = ((Activity) context).getWindow();

            Resources.Theme decorTheme = null;

            // peekDecorView does not create the decor view, so if the window has none yet, only
            // the context theme is changed.
            if (decorWindow != null) {
                View decorView = decorWindow.peekDecorView();
                if (decorView != null) {
                    Context decorCtx = decorView.getContext();
                    if(decorCtx != null){
                        decorTheme = decorCtx.getTheme();
                    }
                }
            }

            if (decorTheme != null) {
                decorTheme.applyStyle(stylesheet, isDominant);
            }

        }
    }
}
