/*
 * Shows an undecorated about window: a full-size background image with user-name, company-name and
 * version labels laid over it at fixed pixel positions, plus an OK button. The constructor derives
 * shared fonts, builds the components, then reads a specification version from a jar manifest
 * under the working directory. Callers fill in the names through the setters and then show the
 * window, which centres itself on the parent when one was given. Pressing OK, or pressing the
 * mouse on the image, hides and disposes the window.
 */
package a.a.d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class AboutWindow extends JWindow {
  /**
   * Supplies the user-name and company-name captions; if the bundle cannot be found, getBundle
   * throws MissingResourceException when the class initialises.
   */
  static ResourceBundle bundle = ResourceBundle.getBundle("resources/AboutDialogBundle");

  /**
   * The working directory is the base from which the constructor locates the jar that holds the
   * version manifest.
   */
  public static String userDir = System.getProperty("user.dir");
  public static String fileSeparator = File.separator;
  public static String osName = System.getProperty("os.name");

  /**
   * These fonts are static, so each new AboutWindow reassigns them from the current menu-item
   * font, and all instances share the latest values.
   */
  public static Font plainSmall;
  public static Font boldSmall;
  public static Font plainLarge;
  public static Font boldLarge;

  /**
   * Window to centre on in setVisible; null keeps the screen-centred bounds set in initComponents.
   */
  g parent = null;

  /**
   * Constructs an AboutWindow.
   *
   */
  public AboutWindow() {
    this(null);
  }

  /**
   * Constructs an AboutWindow.
   *
   */
  public AboutWindow(g parent) {
    super();
    this.parent = parent;
    // A throwaway menu item is created only to read the look-and-feel's default menu font, from
    // which the 11pt and 12pt variants are derived; this must run before initComponents, which
    // applies them.
    JMenuItem dummy = new JMenuItem();
    plainSmall = dummy.getFont().deriveFont(Font.PLAIN, 11f);
    boldSmall = dummy.getFont().deriveFont(Font.BOLD, 11f);
    plainLarge = dummy.getFont().deriveFont(Font.PLAIN, 12f);
    boldLarge = dummy.getFont().deriveFont(Font.BOLD, 12f);
    initComponents();
    // On Mac the OK button is made 29 pixels tall instead of 22, at the same position.
    if (osName.startsWith("Mac"))
    {
        okButton.setBounds(325, 305, 82, 29);
    }
    try {
      JarFile jarFile = null;
      // The jar whose manifest supplies the version is found relative to the working directory:
      // inside the application bundle on Mac, and under lib elsewhere.
      if (osName.startsWith("Mac"))
          jarFile = new JarFile(userDir + fileSeparator + "pdf-Recover.app" + fileSeparator +
                            "Contents" + fileSeparator + "Resources" + fileSeparator + 
                            "Java" + fileSeparator + "opr.jar");
      else
          jarFile = new JarFile(userDir + fileSeparator + "lib" + fileSeparator + "opr");
      Manifest mf = jarFile.getManifest();
      // With no manifest, the label keeps the bare "Version " text from initComponents; with a
      // manifest but no Specification-Version attribute, a fixed fallback string is shown.
      if (mf != null) {
        Attributes attributes = mf.getMainAttributes();
        String version = attributes.getValue("Specification-Version");
        if (version != null) {
          versionLabel.setText("Version " + version);
        } else {
          versionLabel.setText("Version 4.0.1");
        }
      }
      jarFile.close();
    } catch (Exception e) {
       System.out.println(e);
    }
  }

  /**
   * Set dialog to a visible state.
   *
   * @param visible True to make visible.
   */
  public void setVisible(boolean visible) {
    // Centring is recomputed on each show from the current sizes; for example, a parent at x=100
    // and 800 wide, with this window 425 wide, gives x = 100 + (800-425)/2 = 287 after integer
    // division. Hiding skips the computation.
    if (visible && parent != null)
    {
      Rectangle parentBounds = parent.getBounds();
      Rectangle windowBounds = getBounds();

      setLocation(parentBounds.x + (parentBounds.width - windowBounds.width) / 2,
            parentBounds.y + (parentBounds.height - windowBounds.height) / 2);

    }
    super.setVisible(visible);
  }

  private void initComponents() {
    okButton = new JButton();
    userNameLabel = new JLabel();
    userNameValue = new JLabel();
    companyNameLabel = new JLabel();
    companyNameValue = new JLabel();
    versionLabel = new JLabel();
    imageLabel = new JLabel();
    EventHandler eventHandler = new EventHandler();

    // Null layout: every component is positioned only by the explicit setBounds calls below, so
    // moving an element means editing its coordinates.
    getContentPane().setLayout(null);

    okButton.setFont(plainSmall);
    okButton.setText("OK");
    okButton.setIconTextGap(0);
    okButton.setMaximumSize(new Dimension(47, 24));
    okButton.setMinimumSize(new Dimension(47, 24));
    okButton.setPreferredSize(new Dimension(47, 24));
    okButton.addActionListener(eventHandler);
    getContentPane().add(okButton);
    // Under the null layout these bounds decide the button's size, so the 47x24 size hints above
    // do not affect where or how large it appears.
    okButton.setBounds(325, 305, 82, 22);

    userNameLabel.setBackground(new Color(255, 255, 0));
    userNameLabel.setFont(boldLarge);
    userNameLabel.setForeground(new Color(51, 51, 51));
    userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    userNameLabel.setText(bundle.getString("userName"));
    userNameLabel.setIconTextGap(0);
    userNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(userNameLabel);
    // Captions sit in a right-aligned column 87 pixels wide at x=18, and values start at x=111;
    // the two rows are 21 pixels apart, at y=26 and y=47.
    userNameLabel.setBounds(18, 26, 87, 21);

    userNameValue.setBackground(new Color(255, 255, 0));
    userNameValue.setFont(boldLarge);
    userNameValue.setForeground(new Color(51, 51, 51));
    userNameValue.setIconTextGap(0);
    userNameValue.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(userNameValue);
    userNameValue.setBounds(111, 26, 232, 21);

    companyNameLabel.setBackground(new Color(255, 255, 0));
    companyNameLabel.setFont(boldLarge);
    companyNameLabel.setForeground(new Color(51, 51, 51));
    companyNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    companyNameLabel.setText(bundle.getString("companyName"));
    companyNameLabel.setIconTextGap(0);
    companyNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(companyNameLabel);
    companyNameLabel.setBounds(18, 47, 87, 21);

    companyNameValue.setBackground(new Color(255, 255, 0));
    companyNameValue.setFont(boldLarge);
    companyNameValue.setForeground(new Color(51, 51, 51));
    companyNameValue.setIconTextGap(0);
    companyNameValue.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(companyNameValue);
    companyNameValue.setBounds(111, 47, 232, 21);

    versionLabel.setBackground(new Color(255, 255, 0));
    versionLabel.setFont(boldLarge);
    versionLabel.setForeground(new Color(51, 51, 51));
    versionLabel.setText("Version ");
    versionLabel.setIconTextGap(0);
    versionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    getContentPane().add(versionLabel);
    versionLabel.setBounds(195, 214, 210, 21);

    imageLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    imageLabel.setForeground(new Color(255, 255, 255));
    // The image label fills the whole 425x340 window and is added last; with a null layout,
    // later-added components are painted beneath earlier ones, so the image serves as the
    // background for the labels and button.
    imageLabel.setIcon(new ImageIcon(getClass().getResource("/images/info.jpg")));
    imageLabel.setBorder(new CompoundBorder(new LineBorder(new Color(153, 153, 153)), new LineBorder(
        new Color(255, 255, 255))));
    imageLabel.setMinimumSize(new Dimension(425, 340));
    imageLabel.setPreferredSize(new Dimension(425, 340));
    imageLabel.setVerticalTextPosition(SwingConstants.TOP);
    // This listener makes a mouse press on the image close the window.
    imageLabel.addMouseListener(eventHandler);
    getContentPane().add(imageLabel);
    imageLabel.setBounds(0, 0, 425, 340);

    java.awt.Dimension screenSize =  java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // The initial position centres the window on the screen; a 1920x1080 screen, for example,
    // gives (747, 370). setVisible recentres it on the parent when one exists.
    setBounds((screenSize.width-425)/2, (screenSize.height-340)/2, 425, 340);
  }

  /**
   * Routes events to the window's handlers by their source; only the OK action and a mouse press
   * on the image lead anywhere, and the other mouse callbacks are empty.
   */
  private class EventHandler implements java.awt.event.ActionListener, MouseListener {
    EventHandler() {
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
      if (evt.getSource() == okButton)
        onOkClicked(evt);
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
      if (evt.getSource() == imageLabel) {
        onImageClicked(evt);
      }
    }

    public void mouseReleased(MouseEvent evt) {
    }
  }

  protected JLabel companyNameLabel;
  protected JLabel companyNameValue;
  protected JButton okButton;
  protected JLabel imageLabel;
  protected JLabel userNameLabel;
  protected JLabel userNameValue;
  protected JLabel versionLabel;

  private void onOkClicked(java.awt.event.ActionEvent evt) {
	close();
  }

  private void onImageClicked(MouseEvent evt) {
        close();
  }

  /**
   * Hides the window through the overridden setVisible, which skips centring when hiding, then
   * disposes it to release its native resources.
   */
  public void close() {
        setVisible(false);
        dispose();
  }

  /**
   * Sets the company name
   *
   * @param companyName The company name
   */
  public void setCompanyName(String companyName) {
    // The string "-" hides both the company caption and its value instead of showing text;
    // companyName must be non-null, because equals is called on it.
    if (companyName.equals("-")) {
      companyNameLabel.setVisible(false);
      companyNameValue.setVisible(false);
    } else
      companyNameValue.setText(companyName);
  }

  /**
   * Sets the user name
   *
   * @param userName The user name
   */
  public void setUserName(String userName) {
    userNameValue.setText(userName);
  }

  /**
   * Sets the visibility of OK button.
   *
   * @param ok True to make visible
   */
  public void setOkVisible(boolean ok) {
    // With the button hidden, the window closes only when the mouse is pressed on the image or
    // when close() is called.
    okButton.setVisible(ok);
  }

  public void paint(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;
      // Text antialiasing is turned on before the superclass paints, so the labels and button
      // drawn from this graphics context render smoothed text.
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      super.paint(g2d);
  }
}
