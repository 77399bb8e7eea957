package com.alvavex.svenbenny.whitelabelapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.backend.BackendServer;

/**
 * Starts the app under Robolectric, its host: the backend stand-in, then the launcher activity.
 * Prints the texts on the screen and writes it to target/screen.png. Run it with
 * {@code mvn -q test -Dtest=StartApp} (the README names it); it is no test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall phone's screen: the library's header and a row of its issues.
@Config(qualifiers = "w360dp-h1000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend is started before the app launches so the app's first requests find it, and
        // it is stopped in the finally block so a failed run does not leave port 8089 bound for
        // the next one.
        BackendServer backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        try {
            WhiteLabelActivity activity = AppHost.launch().get();
            View screen = activity.getWindow().getDecorView();
            // This waits until at least three products pass the filter, which means the library
            // has loaded.
            AppHost.await(() -> IssueManager.getInstance().getProductList().getFilteredData().size() >= 3);
            // Covers load in the background: a moment for them to show.
            long end = System.currentTimeMillis() + 2000;
            AppHost.await(() -> System.currentTimeMillis() > end);
            StringBuilder texts = new StringBuilder();
            collectTexts(screen, texts);
            System.out.println("Texts on the screen:\n" + texts);
            // The bitmap is sized to the decor view as laid out for w360dp-h1000dp.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so FileOutputStream throws if target/
            // does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            backend.stop();
        }
    }

    /**
     * The walk is depth-first, so texts come out in view-tree order. A hidden or off-screen group
     * is skipped along with all its children.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        // Only what lies on the screen: not the pager's pages beside the shown one.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
