/*
 * Encrypts everything written to it and passes the result to the wrapped stream. For revisions 4
 * and 5 the random IV is held back and written just before the first ciphertext, from write or
 * from finish. finish must be called to emit the last padded block, and it does not close the
 * wrapped stream. The static aes helper also serves CipherDecryptor, so both sides build the
 * cipher the same way.
 */
package app.crypto;

import app.pdf.core.CryptException;
import app.pdf.core.crypto.cipher.RandomBytes;
import app.pdf.core.crypto.cipher.Rc4Cipher;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselt in einen Datenstrom: Revision 4 und 5 mit AES-CBC, PKCS#5-Auffüllung und einem
 * zufälligen 16-Byte-IV vor den Daten, die übrigen mit RC4; finish() schließt ab.
 */
public class CipherOutputStream extends OutputStream {

    private final OutputStream out;
    private Rc4Cipher rc4;
    private Cipher aes;
    private byte[] iv;

    public CipherOutputStream(OutputStream out, byte[] key, int off, int len, int revision) {
        this.out = out;
        // Revisions 4 and 5 use a fresh 16-byte IV per stream, so equal plain text gives different
        // output each time.
        if (revision == 4 || revision == 5) {
            iv = RandomBytes.generate(16);
            aes = aes(Cipher.ENCRYPT_MODE, key, off, len, iv);
        } else {
            rc4 = new Rc4Cipher();
            rc4.setKey(key, off, len);
        }
    }

    /**
     * Turns a checked provider or key error into the unchecked CryptException. A key length AES
     * does not accept fails here, in init.
     */
    static Cipher aes(int mode, byte[] key, int off, int len, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, off, len, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Single bytes take the array path, so the IV and cipher state are handled exactly as for
        // block writes.
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (rc4 != null) {
            // The copy keeps the caller's buffer unchanged while RC4 encrypts in place.
            byte[] data = Arrays.copyOfRange(b, off, off + len);
            rc4.encrypt(data);
            out.write(data);
        } else {
            writeIv();
            byte[] data = aes.update(b, off, len);
            // update returns null while less than a full block is pending, so nothing is written
            // then.
            if (data != null) {
                out.write(data);
            }
        }
    }

    /**
     * For 27 plain bytes the output is the 16-byte IV plus 32 padded bytes, 48 in all. If no data
     * was written, the IV and one block of padding still go out. For RC4 there is nothing left to
     * flush.
     */
    public void finish() throws IOException {
        if (aes != null) {
            writeIv();
            try {
                out.write(aes.doFinal());
            } catch (GeneralSecurityException e) {
                throw new CryptException(e);
            }
        }
    }

    /**
     * Clearing iv after writing it makes the IV go out only once, whichever of write or finish
     * comes first.
     */
    private void writeIv() throws IOException {
        if (iv != null) {
            out.write(iv);
            iv = null;
        }
    }
}
