package app.crypto;

/**
 * Feste PDF-Werte.
 */
public final class PdfConstants {

    /** Schreibt sich als false. */
    public static final Boolean FALSE = Boolean.FALSE;

    /**
     * Only holds constants and is never instantiated.
     */
    private PdfConstants() {
    }
}
