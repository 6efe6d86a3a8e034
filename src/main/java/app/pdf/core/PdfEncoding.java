package app.pdf.core;

import java.nio.charset.StandardCharsets;

/**
 * Umwandlung zwischen PDF-Zeichenketten und Bytes.
 */
public final class PdfEncoding {

    private PdfEncoding() {
    }

    /** Ein Byte je Zeichen. */
    public static byte[] toBytes(String text) {
        // Inverse of PdfString.toString; chars above 0xFF become '?'.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
