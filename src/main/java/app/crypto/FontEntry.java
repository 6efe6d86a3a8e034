package app.crypto;

/**
 * Schriftzuordnung, die ein FontMapper liefert und annimmt.
 */
public class FontEntry {
}
