package app.crypto;

import java.nio.charset.StandardCharsets;

/**
 * PDF-Array, gehalten in seiner geschriebenen Form, etwa [&lt;…&gt;&lt;…&gt;].
 */
public class PdfArray {

    private final byte[] content;

    public PdfArray(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // ISO-8859-1 maps each byte to one char, so the written bytes come back unchanged.
        return new String(content, StandardCharsets.ISO_8859_1);
    }
}
