package app.crypto;

/**
 * Maskierung von Bytes für eine PDF-Literal-Zeichenkette.
 */
public final class PdfStrings {

    private PdfStrings() {
    }

    /** Stellt \ vor ( ) und \ und schreibt CR und LF als \r und \n. */
    public static byte[] encode(byte[] bytes) {
        // 16 spare bytes for escapes; the buffer grows past that.
        ByteStringBuilder buf = new ByteStringBuilder(bytes.length + 16);
        for (byte b : bytes) {
            switch (b) {
                case '(':
                case ')':
                case '\\':
                    buf.append('\\').append((char) b);
                    break;
                case '\r':
                    buf.append('\\').append('r');
                    break;
                case '\n':
                    buf.append('\\').append('n');
                    break;
                default:
                    // Masked so a byte above 0x7F keeps its value as a char. Example: bytes 0x28
                    // 0x0D 0x41 become \(\rA, five bytes.
                    buf.append((char) (b & 0xff));
            }
        }
        return buf.toByteArray();
    }
}
