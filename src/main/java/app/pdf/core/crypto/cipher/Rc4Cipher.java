/*
 * An RC4 keystream generator. setKey runs the key schedule and resets the counters. Each encrypt
 * call then XORs the data with the next keystream bytes, so encrypting and decrypting are the same
 * operation and consecutive calls continue one stream.
 */
package app.pdf.core.crypto.cipher;

/**
 * RC4-Stromchiffre; jedes setKey beginnt einen neuen Schlüsselstrom.
 */
public class Rc4Cipher {

    /**
     * A permutation of 0 to 255 that, together with x and y, is the whole cipher state.
     */
    private final int[] state = new int[256];
    private int x;
    private int y;

    public void setKey(byte[] key) {
        setKey(key, 0, key.length);
    }

    public void setKey(byte[] key, int off, int len) {
        for (int i = 0; i < 256; ++i) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; ++i) {
            // i % len repeats a short key across all 256 rounds, so a 5-byte key is cycled about
            // 51 times. A len of 0 throws ArithmeticException.
            j = (j + state[i] + (key[off + i % len] & 0xff)) & 0xff;
            swap(i, j);
        }
        // Resetting the counters starts the keystream from its beginning for the new key.
        x = 0;
        y = 0;
    }

    /** Verschlüsselt an Ort und Stelle. */
    public void encrypt(byte[] data) {
        encrypt(data, 0, data.length, data);
    }

    /** Verschlüsselt data[off .. off+len) an Ort und Stelle. */
    public void encrypt(byte[] data, int off, int len) {
        encrypt(data, off, len, data);
    }

    /** Verschlüsselt in nach out. */
    public void encrypt(byte[] in, byte[] out) {
        encrypt(in, 0, in.length, out);
    }

    private void encrypt(byte[] in, int off, int len, byte[] out) {
        for (int k = off; k < off + len; ++k) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            swap(x, y);
            // out may be the input array, since each byte is read before it is overwritten.
            out[k] = (byte) (in[k] ^ state[(state[x] + state[y]) & 0xff]);
        }
    }

    private void swap(int i, int j) {
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
}
