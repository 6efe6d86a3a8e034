/*
 * Hands out freshly filled random byte arrays, such as the 16-byte AES IVs in CipherOutputStream.
 */
package app.pdf.core.crypto.cipher;

import java.security.SecureRandom;

/**
 * Sichere Zufallsbytes.
 */
public final class RandomBytes {

    /**
     * One SecureRandom instance serves every call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomBytes() {
    }

    public static byte[] generate(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
