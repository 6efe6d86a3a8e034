/*
 * Tests AboutWindow on the Swing event thread: the text and visibility of its fields, the version
 * read from the manifest of lib/opr under the static userDir, its placement over the main window,
 * and the ways it closes. Tests that change userDir point it at a temporary directory, and the
 * original value is restored after every test so the tests stay independent.
 */
package a.a.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AboutWindowTest {

    /**
     * Lets the lambdas passed to onEdt throw checked exceptions.
     */
    interface SwingAction {
        void run() throws Exception;
    }

    @TempDir
    Path dir;
    /**
     * Captured when the test instance is created, before any test changes the static field.
     */
    final String userDir = AboutWindow.userDir;

    @AfterEach
    void restoreUserDir() {
        AboutWindow.userDir = userDir;
    }

    /** Runs on the event thread, rethrowing what fails there. */
    static void onEdt(SwingAction action) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    action.run();
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped here. Errors
                    // such as failed assertions are not Exceptions and pass through unchanged.
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the action threw. Unwrapping lets a failed assertion
            // fail the test as itself.
            throw e.getCause();
        }
    }

    /** Makes dir the working directory of the installed program, with lib/opr holding a manifest. */
    void install(Manifest manifest) throws Exception {
        // AboutWindow reads its version from lib/opr below userDir, so an empty jar is written
        // there. A null manifest gives a jar without any manifest.
        Files.createDirectories(dir.resolve("lib"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("lib").resolve("opr"))) {
            (manifest == null ? new JarOutputStream(out) : new JarOutputStream(out, manifest)).close();
        }
        AboutWindow.userDir = dir.toString();
    }

    static Manifest manifest(String version) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A null version leaves Specification-Version out, which versionFallsBackWhenTheJarLacksIt
        // uses.
        if (version != null) {
            manifest.getMainAttributes().putValue("Specification-Version", version);
        }
        return manifest;
    }

    @Test
    void showsNamesAndJarVersionCentredOverMainWindowAndClosesOnOk() throws Throwable {
        install(manifest("9.8.7"));
        onEdt(() -> {
            g frame = new g();
            frame.setBounds(100, 50, 800, 600);
            AboutWindow about = new AboutWindow(frame);
            about.setUserName("Ann Lee");
            about.setCompanyName("Acme Ltd");
            about.setVisible(true);
            assertTrue(about.isShowing());
            assertEquals("Ann Lee", about.userNameValue.getText());
            assertEquals("Acme Ltd", about.companyNameValue.getText());
            assertTrue(about.companyNameValue.isVisible());
            assertEquals("Version 9.8.7", about.versionLabel.getText());
            // Centred over the frame: x = 100 + (800 - 425) / 2 = 287 and y = 50 + (600 - 340) / 2
            // = 180, with 425 by 340 being the window size this assertion expects.
            assertEquals(new Point(100 + (800 - 425) / 2, 50 + (600 - 340) / 2), about.getLocation());
            about.okButton.doClick();
            // OK must both hide and dispose of the window.
            assertFalse(about.isVisible());
            assertFalse(about.isDisplayable());
            frame.dispose();
        });
    }

    @Test
    void dashHidesBothCompanyFieldsAndOkCanBeHidden() throws Throwable {
        onEdt(() -> {
            AboutWindow about = new AboutWindow(new g());
            // A company name of "-" hides the label as well as the value, not just the text.
            about.setCompanyName("-");
            about.setOkVisible(false);
            assertFalse(about.companyNameLabel.isVisible());
            assertFalse(about.companyNameValue.isVisible());
            assertFalse(about.okButton.isVisible());
            about.dispose();
        });
    }

    @Test
    void versionFallsBackWhenTheJarLacksIt() throws Throwable {
        // A manifest without the entry gives the built-in 4.0.1. A jar without a manifest, or no
        // jar at all, leaves the version empty.
        install(manifest(null));
        onEdt(() -> assertEquals("Version 4.0.1", new AboutWindow().versionLabel.getText()));
        install(null);
        onEdt(() -> assertEquals("Version ", new AboutWindow().versionLabel.getText()));
        AboutWindow.userDir = dir.resolve("nowhere").toString();
        onEdt(() -> assertEquals("Version ", new AboutWindow().versionLabel.getText()));
    }

    @Test
    void pressOnThePictureClosesAndDisposes() throws Throwable {
        onEdt(() -> {
            AboutWindow about = new AboutWindow();
            // Made before the window shows: the X event thread may load MouseEvent for a window
            // under the pointer, and loading it here at the same time can deadlock.
            MouseEvent press = new MouseEvent(about.imageLabel, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 20, 20, 1, false, MouseEvent.BUTTON1);
            about.setVisible(true);
            // Dispatching straight to the label runs its mouse listener on this thread, so the
            // close can be checked right after.
            about.imageLabel.dispatchEvent(press);
            assertFalse(about.isVisible());
            assertFalse(about.isDisplayable());
        });
    }
}
