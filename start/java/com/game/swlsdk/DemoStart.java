/*
 * The start: runs the demo host app (H5TestMainActivity with BaseApplication, the manifest's launcher) inside Robolectric
 * with the stand-in server on 127.0.0.1, lets the SDK log reach stdout, and saves the screen, dialogs included, as
 * target/demo-screen.png. It plays the host's part only: it clicks nothing for the user.
 */
package com.game.swlsdk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as an ordinary program because main hands this class to JUnit, which starts Robolectric and
 * calls run. The run starts the server, builds the activity through its whole lifecycle, then
 * pumps the main looper a while so work posted back from other threads gets done. After that it
 * draws the activity, dims it, draws each showing dialog centered on top, and writes the PNG. The
 * server is stopped in a finally block whether or not any step fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

    public static void main(String[] args) {
        // The exit status is 0 only when the test passed, so a shell or script sees a failure as a
        // nonzero code.
        System.exit(JUnitCore.runClasses(DemoStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(38417);
        try {
            H5TestMainActivity activity = Robolectric.buildActivity(H5TestMainActivity.class).setup().get();
            // Twenty rounds of idle plus a 100 ms sleep give about 2 seconds. Tasks that other
            // threads post to the main looper during a sleep run on the next idle.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. A width or height of 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            // A translucent black wash goes over the activity before the dialogs are drawn, so the
            // dialogs stand out.
            canvas.drawColor(0x88000000);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The shown-dialog list can still hold dialogs that were dismissed, so only
                // dialogs still showing are printed and drawn.
                if (!dialog.isShowing()) continue;
                View window = dialog.getWindow().getDecorView();
                System.out.println("dialog on screen: " + texts(window, new StringBuilder()));
                canvas.save();
                // The dialog is centered. For example, a 1080-wide screen and an 800-wide dialog
                // give an x shift of 140. save and restore keep one dialog's shift from adding to
                // the next.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            // The path is relative to the working directory. If there is no target folder there,
            // FileOutputStream throws.
            File out = new File("target/demo-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screen saved to " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and appends each visible TextView's text on its own indented
     * line. The visibility check covers only TextViews, so a hidden ViewGroup's children are still
     * walked.
     */
    private static StringBuilder texts(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
        return sb;
    }
}
