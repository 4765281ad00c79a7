/*
 * Starts the program the way a launcher does and records what its first screen shows. The launch
 * Intent comes from the package manager, so the test follows the manifest's launcher entry. It
 * checks the application and screen classes, draws the window's decor view into a bitmap with
 * native graphics, saves it as a PNG and prints every visible text. With the vorrat.server
 * property set, the base URL is pointed at that server first.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pantry.VariableStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The program's start (README: bash tools/start.sh): launches the manifest's launcher activity,
 * writes a picture of its screen to target/screenshots/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the server stand-in speaks
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherActivityOpensTheMainScreen() throws Exception {
        // -Dvorrat.server=https://127.0.0.1:<port>: this run uses a server stand-in started by hand
        String server = System.getProperty("vorrat.server");
        // Without the property, the program keeps its own base URL and nothing else changes.
        if (server != null) {
            VariableStore.setBaseUrl(server);
            StandInServer.trustInThisJvm();
        }
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof VorratsManager);
        // getLaunchIntentForPackage picks the activity declared with the launcher category in the
        // manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible() attaches the window, so the decor view is measured and laid out at 360 by 640
        // dp on an xhdpi screen, which is twice that in pixels.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        assertTrue(activity instanceof Vorrat);

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so this depends on the layout done by
        // visible().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // mkdirs creates the screenshot folder when it is missing; its result is not checked, so a
        // failure would surface when the stream opens.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // compress returns false when writing fails; PNG is lossless, so the quality of 100
            // has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("The screen (" + out + ") shows:\n" + texts);
        assertTrue(texts.length() > 0);
    }

    /**
     * Walks the view tree depth first, and a view that isn't VISIBLE is skipped along with all its
     * children. Buttons count as TextViews, so their labels are printed too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) texts.append("  ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
