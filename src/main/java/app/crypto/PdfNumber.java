/*
 * An integer value for a PDF dictionary, written in plain decimal, for example -3900.
 */
package app.crypto;

/**
 * Ganze PDF-Zahl.
 */
public class PdfNumber {

    private final int value;

    public PdfNumber(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
