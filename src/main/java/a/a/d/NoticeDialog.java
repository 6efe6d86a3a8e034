/*
 * Shows a modal yes/no notice: five lines of bundle text over a background image, a checkbox that
 * records whether the warning should appear again, and Yes and No buttons. Yes, No and closing the
 * window each record a result and the checkbox state, then hide the dialog, which ends the
 * blocking setVisible(true) call. The caller then reads getResult and isShowWarning. Each time it
 * is shown, the dialog centres itself on its parent.
 */
package a.a.d;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

public class NoticeDialog extends JDialog {
  static ResourceBundle bundle = ResourceBundle.getBundle("resources/NoticeDialogBundle");

  /**
   * Result codes returned by getResult; RESULT_NO is also the value when the dialog is closed from
   * its frame or never answered.
   */
  public static final int RESULT_NO = 0;
  public static final int RESULT_YES = 1;

  public static String osName = System.getProperty("os.name");

  /**
   * Static fonts that every constructor call reassigns from the default menu-item font, so all
   * instances share the latest values.
   */
  public static Font plainSmall;
  public static Font boldSmall;
  public static Font plainLarge;
  public static Font boldLarge;

  private int result = RESULT_NO;
  /**
   * Copies the checkbox state only when the dialog closes through setResult; until then it stays
   * true.
   */
  private boolean showWarning = true;


  /**
   * Creates a new NoticeDialog.
   *
   * @param parent The parent frame of this dialog
   * @param modal True to make a modal dialog.
   */
  public NoticeDialog(Frame parent, boolean modal) {
    super(parent, modal);
    // The fonts must be derived before initComponents, which applies plainSmall to the buttons and
    // text lines.
    JMenuItem dummy = new JMenuItem();
    plainSmall = dummy.getFont().deriveFont(Font.PLAIN, 11f);
    boldSmall = dummy.getFont().deriveFont(Font.BOLD, 11f);
    plainLarge = dummy.getFont().deriveFont(Font.PLAIN, 12f);
    boldLarge = dummy.getFont().deriveFont(Font.BOLD, 12f);
    initComponents();
    // On Mac both buttons grow from 23 to 29 pixels tall and keep their positions.
    if (osName.startsWith("Mac"))
    {
        noButton.setBounds(247, 201, 100, 29);
        yesButton.setBounds(88, 201, 100, 29);
    }
  }

  /**
   * Returns the result value.
   *
   * @return The result value
   */
  public int getResult() {
    return result;
  }

  /**
   * Returns whether to show the warning.
   *
   * @return True to show the warning.
   */
  public boolean isShowWarning() {
    return showWarning;
  }

  private void initComponents() {
    noButton = new JButton();
    yesButton = new JButton();
    line1Label = new JLabel();
    line2Label = new JLabel();
    line3Label = new JLabel();
    line4Label = new JLabel();
    line5Label = new JLabel();
    showWarningCheckBox = new JCheckBox();
    imageLabel = new JLabel();
    EventHandler eventHandler = new EventHandler();

    setTitle(bundle.getString("noticeDialog_title"));
    // Calling setModal(true) here makes the dialog modal whatever value was passed to the
    // constructor.
    setModal(true);
    setResizable(false);
    addWindowListener(eventHandler);
    // Null layout: each component is placed only by its explicit setBounds call.
    getContentPane().setLayout(null);

    noButton.setFont(plainSmall);
    noButton.setText(bundle.getString("noButton_label"));
    noButton.addActionListener(eventHandler);
    getContentPane().add(noButton);
    noButton.setBounds(247, 201, 100, 23);

    yesButton.setFont(plainSmall);
    yesButton.setText(bundle.getString("yesButton_label"));
    yesButton.setMaximumSize(new java.awt.Dimension(100, 23));
    yesButton.setMinimumSize(new java.awt.Dimension(100, 23));
    yesButton.setPreferredSize(new java.awt.Dimension(100, 23));
    yesButton.addActionListener(eventHandler);
    getContentPane().add(yesButton);
    yesButton.setBounds(88, 201, 100, 23);

    line1Label.setFont(plainSmall);
    line1Label.setHorizontalAlignment(SwingConstants.LEFT);
    line1Label.setText(bundle.getString("label1_text"));
    getContentPane().add(line1Label);
    // The five text lines are stacked 16 pixels apart, at y=70, 86, 102, 118 and 134, all starting
    // at x=88.
    line1Label.setBounds(88, 70, 275, 16);

    line2Label.setFont(plainSmall);
    line2Label.setHorizontalAlignment(SwingConstants.LEFT);
    line2Label.setText(bundle.getString("label2_text"));
    getContentPane().add(line2Label);
    line2Label.setBounds(88, 86, 275, 16);

    line3Label.setFont(plainSmall);
    line3Label.setHorizontalAlignment(SwingConstants.LEFT);
    line3Label.setText(bundle.getString("label3_text"));
    getContentPane().add(line3Label);
    line3Label.setBounds(88, 102, 275, 16);

    line4Label.setFont(plainSmall);
    line4Label.setHorizontalAlignment(SwingConstants.LEFT);
    line4Label.setText(bundle.getString("label4_text"));
    getContentPane().add(line4Label);
    line4Label.setBounds(88, 118, 275, 16);

    line5Label.setFont(plainSmall);
    line5Label.setHorizontalAlignment(SwingConstants.LEFT);
    line5Label.setText(bundle.getString("label5_text"));
    getContentPane().add(line5Label);
    line5Label.setBounds(88, 134, 275, 16);

    // The checkbox starts checked, so closing the dialog without touching it leaves showWarning
    // true.
    showWarningCheckBox.setSelected(true);
    showWarningCheckBox.setText(bundle.getString("show_warning"));
    getContentPane().add(showWarningCheckBox);
    showWarningCheckBox.setBounds(84, 159, 250, 23);

    // The image is added last and, under the null layout, is painted beneath the earlier
    // components, so it serves as their background.
    imageLabel.setIcon(new ImageIcon(getClass().getResource("/images/reg.jpg")));
    imageLabel.setVerticalAlignment(SwingConstants.TOP);
    imageLabel.setOpaque(true);
    getContentPane().add(imageLabel);
    imageLabel.setBounds(0, 0, 360, 240);

    java.awt.Dimension screenSize =  java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog is 368x267, larger than the 360x240 image; this screen-centred position is
    // replaced by parent-centring each time setVisible(true) runs.
    setBounds((screenSize.width-368)/2, (screenSize.height-267)/2, 368, 267);
  }

  private class EventHandler implements java.awt.event.ActionListener, java.awt.event.WindowListener {
    EventHandler() {
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
      if (evt.getSource() == noButton)
        onNoClicked(evt);
      else if (evt.getSource() == yesButton)
        onYesClicked(evt);
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    /**
     * Closing from the window frame counts as No, through the same setResult path as the No
     * button.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
      if (evt.getSource() == NoticeDialog.this)
        onWindowClosing(evt);
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
  }

  public JLabel line1Label;
  public JLabel line2Label;
  public JLabel line3Label;
  public JLabel line4Label;
  public JLabel line5Label;
  public JButton noButton;
  public JButton yesButton;
  public JLabel imageLabel;
  public JCheckBox showWarningCheckBox;

  private void onYesClicked(java.awt.event.ActionEvent evt) {
    setResult(RESULT_YES);
  }

  private void onNoClicked(java.awt.event.ActionEvent evt) {
    setResult(RESULT_NO);
  }

  private void onWindowClosing(java.awt.event.WindowEvent evt) {
    setResult(RESULT_NO);
  }

  /**
   * Stores the result and the checkbox state before hiding the dialog. For a modal dialog, hiding
   * returns control to the code that called setVisible(true), and that code reads these values
   * right away.
   */
  private void setResult(int result) {
    this.result = result;
    showWarning = showWarningCheckBox.isSelected();
    setVisible(false);
  }
  
  public void setVisible(boolean visible) {
      if (visible) {
          // Centres on the parent container on every show; for example, a parent at x=0 and 1024
          // wide, with the dialog 368 wide, gives x = (1024-368)/2 = 328.
          Rectangle parentBounds = getParent().getBounds();
          Rectangle bounds = getBounds();
          setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
                      parentBounds.y + (parentBounds.height - bounds.height) / 2);
      }
      super.setVisible(visible);
  }
}
