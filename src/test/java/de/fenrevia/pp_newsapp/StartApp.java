package de.fenrevia.pp_newsapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the stub backend, then the app as Android does, and
 * prints what is on the screen once it has settled. Not a test; `mvn test` doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before launch, so stub.backend.url is already set when the app starts.
        System.out.println("Stub backend: " + AppRun.backend().url());
        AppRun.launch();
        System.out.println("On the screen:");
        for (String text : AppRun.visibleTexts()) {
            System.out.println("  " + text);
        }
        // Taken after launch has settled, so the picture shows the texts listed above.
        File screenshot = AppRun.screenshot("start");
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
