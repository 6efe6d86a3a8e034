/*
 * A small command-line driver for the window classes and PdfEncryption. main picks one of three
 * actions from its arguments. The about and notice actions open the main window g and a dialog
 * over it on the Swing event thread, then dispose of the main window once the dialog is done. The
 * encrypt action runs on the calling thread: it sets up PdfEncryption for new passwords, prints
 * the dictionary and ID, then encrypts the text and decrypts it back to show the round trip.
 */
import a.a.d.AboutWindow;
import a.a.d.NoticeDialog;
import a.a.d.g;
import app.crypto.PdfEncryption;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import javax.swing.SwingUtilities;

/**
 * Plays the calling program:
 * about NAME COMPANY | notice | encrypt MODE USERPW OWNERPW TEXT
 */
public class Example {

    /** Printing and high-quality printing allowed. */
    static final int PERMISSIONS = 4 | 2048;

    /**
     * Each action needs an exact argument count. "about X Y" runs, while "about X" falls through
     * to the usage message and exit status 2.
     */
    public static void main(String[] args) throws Exception {
        String use = args.length > 0 ? args[0] : "";
        if (use.equals("about") && args.length == 3) {
            // Swing components must be built on the event thread, so the action is queued there
            // and main returns at once.
            SwingUtilities.invokeLater(() -> about(args[1], args[2]));
        } else if (use.equals("notice") && args.length == 1) {
            SwingUtilities.invokeLater(Example::notice);
        } else if (use.equals("encrypt") && args.length == 5) {
            // MODE must parse as an int; any other text throws NumberFormatException out of main.
            encrypt(Integer.parseInt(args[1]), args[2], args[3], args[4]);
        } else {
            System.err.println("usage: about NAME COMPANY | notice | encrypt MODE USERPW OWNERPW TEXT");
            System.exit(2);
        }
    }

    static g showMainWindow() {
        g frame = new g();
        frame.setTitle("Example");
        frame.setBounds(50, 50, 800, 600);
        frame.setVisible(true);
        return frame;
    }

    /**
     * When the about window closes, the windowClosed handler also disposes of the main window, so
     * no displayable window is left behind.
     */
    static void about(String name, String company) {
        g frame = showMainWindow();
        AboutWindow about = new AboutWindow(frame);
        about.setUserName(name);
        about.setCompanyName(company);
        about.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                frame.dispose();
            }
        });
        about.setVisible(true);
    }

    /**
     * setVisible on this dialog returns only once the dialog is hidden, which NoticeDialogTest
     * relies on. The answer and the check box are therefore read after the user has acted.
     */
    static void notice() {
        g frame = showMainWindow();
        NoticeDialog dialog = new NoticeDialog(frame, true);
        dialog.setVisible(true);
        System.out.println(dialog.getResult() == NoticeDialog.RESULT_YES ? "YES" : "NO");
        System.out.println("show warning: " + dialog.isShowWarning());
        dialog.dispose();
        frame.dispose();
    }

    static void encrypt(int mode, String userPw, String ownerPw, String text) {
        PdfEncryption enc = new PdfEncryption();
        try {
            // An unknown mode such as 4 makes configure throw IllegalArgumentException. The key
            // length 0 leaves the length to the mode.
            enc.configure(mode, 0);
        } catch (IllegalArgumentException e) {
            System.err.println(e);
            System.exit(1);
        }
        enc.initNewDocument(userPw.getBytes(StandardCharsets.UTF_8),
                ownerPw.getBytes(StandardCharsets.UTF_8), PERMISSIONS);
        // This call must come before encrypt and decrypt, which then use the key for object 1,
        // generation 0, as the tests do with object 4 0.
        enc.computeObjectKey(1, 0);
        System.out.println("dictionary: " + enc.toDictionary());
        System.out.println("ID: " + enc.getId());
        String hex = HexFormat.of().formatHex(enc.encrypt(text.getBytes(StandardCharsets.UTF_8)));
        System.out.println("encrypted: " + hex);
        System.out.println("decrypted: "
                + new String(enc.decrypt(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8));
    }
}
