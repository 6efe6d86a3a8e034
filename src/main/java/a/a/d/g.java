package a.a.d;

import javax.swing.JFrame;

/**
 * The program's main window, over which AboutWindow is centred.
 */
public class g extends JFrame {
}
