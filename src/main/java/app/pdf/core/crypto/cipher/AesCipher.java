package app.pdf.core.crypto.cipher;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES im CBC-Modus mit Null-IV und ohne Auffüllung, wie es die AES-256-Einträge O, U, OE, UE und
 * Perms verlangen.
 */
public class AesCipher {

    private final Cipher cipher;

    /**
     * The key must be 16, 24 or 32 bytes long.
     */
    public AesCipher(boolean encrypt, byte[] key) throws GeneralSecurityException {
        cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
    }

    /**
     * Each call is a complete operation restarting from the zero IV; len must be a multiple of 16,
     * else it throws.
     */
    public byte[] process(byte[] data, int off, int len) throws GeneralSecurityException {
        return cipher.doFinal(data, off, len);
    }
}
