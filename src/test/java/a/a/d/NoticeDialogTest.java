/*
 * Tests the answers NoticeDialog records. A Swing timer plays the user while the modal dialog
 * keeps the caller of setVisible waiting, and the test reads getResult and isShowWarning after the
 * dialog is hidden. One dialog is reused over several rounds, so each round must overwrite the
 * last.
 */
package a.a.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A dialog that never closes would block forever. Running on a separate thread lets the timeout
 * fail the test instead.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NoticeDialogTest {

    /** Shows the dialog modally and, once it is on screen, lets the user act; returns when it is hidden. */
    static void showAndAct(NoticeDialog dialog, boolean showWarning, Runnable act) throws Exception {
        // Swing timers fire on the event thread, which keeps dispatching events while the modal
        // dialog is open.
        Timer user = new Timer(20, null);
        user.addActionListener(e -> {
            // The timer polls every 20 ms until the dialog is on screen, then stops itself so the
            // action runs only once.
            if (dialog.isShowing()) {
                user.stop();
                dialog.showWarningCheckBox.setSelected(showWarning);
                act.run();
            }
        });
        user.start();
        // invokeAndWait returns only after the modal setVisible returns, that is, once the action
        // has hidden the dialog.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
    }

    @Test
    void yesIsRecordedWithTheCheckBox() throws Exception {
        NoticeDialog dialog = new NoticeDialog(new g(), true);
        showAndAct(dialog, false, dialog.yesButton::doClick);
        assertFalse(dialog.isShowing());
        assertEquals(NoticeDialog.RESULT_YES, dialog.getResult());
        assertFalse(dialog.isShowWarning());
    }

    @Test
    void noAndTheCloseBoxGiveNo() throws Exception {
        NoticeDialog dialog = new NoticeDialog(new g(), true);
        showAndAct(dialog, true, dialog.yesButton::doClick);
        // In this second round on the same dialog, No replaces the earlier Yes.
        showAndAct(dialog, true, dialog.noButton::doClick);
        assertEquals(NoticeDialog.RESULT_NO, dialog.getResult());
        assertTrue(dialog.isShowWarning());

        showAndAct(dialog, true, dialog.yesButton::doClick);
        // Closing through the close box after a Yes round counts as No, and the check box state is
        // still recorded.
        showAndAct(dialog, false,
            () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dialog.isShowing());
        assertEquals(NoticeDialog.RESULT_NO, dialog.getResult());
        assertFalse(dialog.isShowWarning());
    }
}
