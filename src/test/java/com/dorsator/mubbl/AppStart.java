package com.dorsator.mubbl;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start (not a test): with the replacement server running, Android's launcher intent opens the
 * manifest's launcher activity; the screens it leads to are followed, and the one the app lands on is printed
 * with the texts it shows. Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends SignInTestCase {

    @Test
    public void start() throws Exception {
        // launch(null) follows the launcher intent and the screens it starts.
        Activity screen = launch(null);
        System.out.println("mubbl: landed on " + screen.getClass().getSimpleName() + ", showing:");
        // Texts are read from the decor view, the root of the window, so everything the window
        // shows is printed.
        for (String text : ScreensTestCase.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
