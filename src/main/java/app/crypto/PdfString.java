package app.crypto;

import java.nio.charset.StandardCharsets;

/**
 * PDF-Zeichenkette, gehalten als Inhalt einer Literal-Zeichenkette (maskiert wie von
 * PdfStrings.encode); toString() liefert ihren Wert, die Maskierung aufgehoben.
 */
public class PdfString {

    private final byte[] content;

    public PdfString(byte[] content) {
        this.content = content;
    }

    /** Die Zeichenkette in PDF-Syntax: (…). */
    public String toPdfSyntax() {
        // The content is already escaped, so it goes between the parentheses as is.
        return "(" + new String(content, StandardCharsets.ISO_8859_1) + ")";
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder(content.length);
        for (int k = 0; k < content.length; ++k) {
            char c = (char) (content[k] & 0xff);
            // Inverse of PdfStrings.encode: \r and \n become CR and LF, any other escaped char
            // stands for itself; a lone trailing backslash is kept.
            if (c == '\\' && ++k < content.length) {
                c = (char) (content[k] & 0xff);
                c = c == 'r' ? '\r' : c == 'n' ? '\n' : c;
            }
            value.append(c);
        }
        return value.toString();
    }
}
