/*
 * Reverses CipherOutputStream for data that arrives in arbitrary pieces. The constructor picks RC4
 * or AES-CBC from the revision. For AES the Cipher is created only once update has gathered the
 * 16-byte IV, which may span several calls. Callers append each non-null result of update and then
 * of finish.
 */
package app.crypto;

import app.pdf.core.CryptException;
import app.pdf.core.crypto.cipher.Rc4Cipher;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;

/**
 * Entschlüsselt, was CipherOutputStream schrieb: bei Revision 4 und 5 liest es zuerst den IV.
 * update und finish liefern die fertigen Bytes oder null.
 */
public class CipherDecryptor {

    private final byte[] key;
    private final int keyOff;
    private final int keyLen;
    private Rc4Cipher rc4;
    private Cipher aes;
    private final byte[] iv = new byte[16];
    private int ivRead;

    public CipherDecryptor(byte[] key, int off, int len, int revision) {
        this.key = key;
        this.keyOff = off;
        this.keyLen = len;
        // Any revision other than 4 or 5 uses RC4, which needs no IV and can be keyed at once.
        if (revision != 4 && revision != 5) {
            rc4 = new Rc4Cipher();
            rc4.setKey(key, off, len);
        }
    }

    public byte[] update(byte[] b, int off, int len) {
        if (rc4 != null) {
            // RC4 decrypts by the same XOR it uses to encrypt, and the copy leaves the caller's
            // array unchanged.
            byte[] data = Arrays.copyOfRange(b, off, off + len);
            rc4.encrypt(data);
            return data;
        }
        if (aes == null) {
            // With 7-byte pieces the IV holds 7, then 14, then 16 bytes, and the third call goes
            // on with its 5 remaining bytes.
            int n = Math.min(len, iv.length - ivRead);
            System.arraycopy(b, off, iv, ivRead, n);
            ivRead += n;
            if (ivRead < iv.length) {
                return null;
            }
            aes = CipherOutputStream.aes(Cipher.DECRYPT_MODE, key, keyOff, keyLen, iv);
            off += n;
            len -= n;
        }
        return aes.update(b, off, len);
    }

    /**
     * Returns null for RC4. For AES, doFinal strips the padding, and a wrong key or cut-off data
     * ends in CryptException.
     */
    public byte[] finish() {
        if (aes == null) {
            return null;
        }
        try {
            return aes.doFinal();
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        }
    }
}
