package app.pdf.core;

/**
 * Ungeprüfte Ausnahme, die einen Fehler der Verschlüsselung weiterreicht.
 */
public class CryptException extends RuntimeException {

    /**
     * Unchecked, so cipher setup and finishing need no throws clause.
     */
    public CryptException(Exception cause) {
        super(cause);
    }
}
