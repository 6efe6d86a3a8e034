/*
 * Collects bytes through char appends, keeping only the low eight bits of each char, and returns
 * them as one array.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;

/**
 * Baut eine Bytefolge zeichenweise auf, ein Byte je Zeichen.
 */
public class ByteStringBuilder {

    private static final String HEX = "0123456789ABCDEF";

    private final ByteArrayOutputStream buf;

    public ByteStringBuilder(int capacity) {
        buf = new ByteArrayOutputStream(capacity);
    }

    public ByteStringBuilder append(char c) {
        buf.write(c);
        return this;
    }

    /** Zwei Hexziffern. */
    public ByteStringBuilder appendHex(byte b) {
        // The high nibble comes first and both are masked, so negative bytes work: (byte) 0xA5
        // gives 'A' then '5'.
        return append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
    }

    public byte[] toByteArray() {
        return buf.toByteArray();
    }
}
