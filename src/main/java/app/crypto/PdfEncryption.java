/*
 * Holds the keys and parameters of the PDF standard security handler and turns passwords into the
 * O, U and file keys. configure picks the revision and key size first. After that,
 * initNewDocument, initWithKeys or initWithOwnerKey derive the keys, or authenticate recovers a
 * 256-bit file key from an existing dictionary. Revisions 2 to 4 build keys with MD5 and RC4 over
 * a 32-byte padded password, while revision 5 uses SHA-256 and AES with random salts. For
 * revisions 2 to 4, computeObjectKey turns the file key into the per-object key and length that
 * the stream, encrypt and decrypt methods read, and toDictionary and getId serialise the state.
 * One instance keeps a single MessageDigest and RC4 cipher that are reused across calls, so calls
 * on one instance must not overlap between threads.
 */
package app.crypto;

import app.pdf.core.CryptException;
import app.pdf.core.PdfEncoding;
import app.pdf.core.crypto.cipher.AesCipher;
import app.pdf.core.crypto.cipher.RandomBytes;
import app.pdf.core.crypto.cipher.Rc4Cipher;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * PDF-Verschlüsselung mit RC4 (40/128 Bit) und AES (128/256 Bit).
 */
public class PdfEncryption {

    public static final int MODE_RC4_40 = 2;
    public static final int MODE_RC4_128 = 3;
    public static final int MODE_AESV2 = 4;
    public static final int MODE_AESV3 = 5;

    /**
     * The 32-byte padding used to fill short passwords, used whole for a null password, and hashed
     * into U for revisions 3 and 4.
     */
    static final byte[] PAD_BYTES = {
        (byte) 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A,
        0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01,
        0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E,
        (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53,
        0x69, 0x7A
    };

    /**
     * Appended to the MD5 input of per-object keys, for revision 4 only.
     */
    private static final byte[] SALT_BYTES = {0x73, 0x41, 0x6C, 0x54};
    /**
     * Hashed into the file key when metadata is left unencrypted.
     */
    private static final byte[] FULL_MASK = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * key is the current per-object key for revisions 2 to 4, or the 32-byte file key for revision
     * 5; fileKey is the keyBits/8-byte document key.
     */
    byte[] key, fileKey;
    /**
     * The number of bytes of key handed to the cipher streams: fileKey.length + 5 capped at 16, or
     * 32 for revision 5.
     */
    int keyLength;
    /**
     * A reused buffer holding the three low bytes of the object number and then the two low bytes
     * of the generation, low byte first.
     */
    byte[] counterBlock = new byte[5];
    MessageDigest md5;
    /**
     * The O and U values, 32 bytes each for revisions 2 to 4; revision 5 replaces them with
     * 48-byte arrays made of a hash, a validation salt and a key salt.
     */
    byte[] ownerKey = new byte[32];
    byte[] userKey = new byte[32];
    /**
     * The RC4 instance shared by computeHash and computeUserKey, re-keyed before every use.
     */
    private Rc4Cipher cipher = new Rc4Cipher();
    private int keyBits;
    private int permissionFlags;
    private boolean encryptMetadata;
    private int revision;
    /**
     * The P value, after initNewDocument forces its bits or authenticate reads it back.
     */
    int permissions;
    byte[] documentId;

    // V=5 spezifische Felder
    private byte[] userEncKey;
    /**
     * OE and UE hold the file key encrypted under keys derived from each password; permsKey holds
     * the encrypted 16-byte Perms block.
     */
    private byte[] ownerEncKey;
    private byte[] permsKey;

    private static final int HASH_LENGTH = 32;
    /**
     * The offset of the 8-byte key salt in a 48-byte O or U value; the validation salt starts at
     * HASH_LENGTH (32).
     */
    private static final int KEY_SALT_OFFSET = 40;
    private static final int BITS_PER_BYTE = 8;
    private static final int SALTED_HASH_LENGTH = 48;

    static long startTime = System.currentTimeMillis();

    public PdfEncryption() {
        try {
            // Each instance gets its own MD5 digest, and a missing algorithm is raised as
            // CryptException.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new CryptException(e);
        }
    }

    /** Kopierkonstruktor. */
    public PdfEncryption(PdfEncryption other) {
        // Running the default constructor first gives the copy its own MD5 digest and RC4 cipher
        // instead of the source's.
        this();
        if (other.fileKey != null) {
            fileKey = other.fileKey.clone();
        }
        if (other.key != null) {
            key = other.key.clone();
        }
        keyLength = other.keyLength;
        // These three revision-5 arrays are assigned by reference, so the copy and the source
        // point at the same arrays.
        userEncKey = other.userEncKey;
        ownerEncKey = other.ownerEncKey;
        permsKey = other.permsKey;
        permissionFlags = other.permissionFlags;
        ownerKey = other.ownerKey.clone();
        userKey = other.userKey.clone();
        permissions = other.permissions;
        if (other.documentId != null) {
            documentId = other.documentId.clone();
        }
        revision = other.revision;
        keyBits = other.keyBits;
        encryptMetadata = other.encryptMetadata;
    }

    /**
     * Wählt das Verfahren.
     * <pre>
     * Bits 0-2: 0 = RC4 40 Bit, 1 = RC4 mit angegebener Schlüssellänge,
     *           2 = AES 128 Bit, 3 = AES 256 Bit
     * Bit 3:    gesetzt = Metadaten nicht verschlüsseln
     * </pre>
     */
    public void configure(int permissions, int strength) {
        this.permissionFlags = permissions;
        // Bit 3 is inverted into encryptMetadata, and mode 0 then forces it to true. Example: 0x0B
        // selects mode 3 (AES 256, revision 5) with encryptMetadata false.
        encryptMetadata = (permissions & 8) != 8;

        switch (permissions & 7) {
            case 0:
                encryptMetadata = true;
                keyBits = 40;
                revision = 2;
                break;
            case 1:
                // strength is used only in mode 1, and a value of zero or below falls back to 128
                // bits.
                if (strength > 0) {
                    keyBits = strength;
                } else {
                    keyBits = 128;
                }
                revision = 3;
                break;
            case 2:
                keyBits = 128;
                revision = 4;
                break;
            case 3:
                keyBits = 256;
                // keyLength is set only here because revision 5 returns early from
                // computeObjectKey, which sets it for the other revisions.
                keyLength = 32;
                revision = 5;
                break;
            // Modes 4 to 7 reach this branch and are rejected.
            default:
                throw new IllegalArgumentException("Unzulaessige Verschluesselung");
        }
    }

    public int getPermissionFlags() {
        return permissionFlags;
    }

    public int getPermissions() {
        return permissions;
    }

    public boolean isEncryptMetadata() {
        return encryptMetadata;
    }

    private byte[] padPassword(byte[] pass) {
        // The result is always 32 bytes: up to 32 password bytes followed by the start of
        // PAD_BYTES. Example: a 5-byte password gets PAD_BYTES[0..26] at offsets 5 to 31, and a
        // longer password is truncated.
        byte[] tmp = new byte[HASH_LENGTH];
        if (pass == null) {
            System.arraycopy(PAD_BYTES, 0, tmp, 0, HASH_LENGTH);
        } else {
            System.arraycopy(pass, 0, tmp, 0, Math.min(pass.length, HASH_LENGTH));
            if (pass.length < HASH_LENGTH) {
                System.arraycopy(PAD_BYTES, 0, tmp, pass.length, HASH_LENGTH - pass.length);
            }
        }
        return tmp;
    }

    private byte[] computeHash(byte[] padPass, byte[] padHash) {
        // Computes O: the MD5 of padHash gives an RC4 key that encrypts padPass. For revisions 3
        // and 4, the first keyBits/8 digest bytes are rehashed 50 times. The encryption then runs
        // 20 times, each time with every key byte XORed with the round number 0 to 19. Revision 2
        // makes one pass with a 5-byte key.
        byte[] enc = new byte[HASH_LENGTH];
        int len;
        byte[] tmp = md5.digest(padHash);
        if (revision == 3 || revision == 4) {
            len = keyBits / BITS_PER_BYTE;
            byte[] key = new byte[len];
            for (int k = 0; k < 50; ++k) {
                md5.update(tmp, 0, len);
                System.arraycopy(md5.digest(), 0, tmp, 0, len);
            }
            // enc is encrypted in place, so each of the 20 rounds works on the previous round's
            // output.
            System.arraycopy(padPass, 0, enc, 0, HASH_LENGTH);
            for (int k = 0; k < 20; ++k) {
                for (int i = 0; i < len; ++i) {
                    key[i] = (byte) (tmp[i] ^ k);
                }
                cipher.setKey(key);
                cipher.encrypt(enc);
            }
        } else {
            len = 5;
            cipher.setKey(tmp, 0, len);
            cipher.encrypt(padPass, enc);
        }
        return enc;
    }

    private void computeFileKey(byte[] docId, byte[] padPass, byte[] oKey, int permissions) {
        // The id, O and P are stored here because computeUserKey and toDictionary read them
        // afterwards.
        documentId = docId;
        ownerKey = oKey;
        this.permissions = permissions;
        fileKey = new byte[keyBits / BITS_PER_BYTE];
        // The reset drops any input left in the shared digest so the hash covers only the values
        // below.
        md5.reset();
        md5.update(padPass);
        md5.update(oKey);
        byte[] tmp = new byte[4];
        // P is hashed low byte first. Example: -4 contributes FC FF FF FF.
        tmp[0] = (byte) permissions;
        tmp[1] = (byte) (permissions >> 8);
        tmp[2] = (byte) (permissions >> 16);
        tmp[3] = (byte) (permissions >> 24);
        md5.update(tmp, 0, 4);

        if (docId != null) {
            md5.update(docId);
        }
        if (!encryptMetadata) {
            md5.update(FULL_MASK);
        }
        tmp = new byte[fileKey.length];
        // Only the first keyBits/8 digest bytes are kept: 5 bytes for 40 bits, 16 bytes for 128
        // bits.
        System.arraycopy(md5.digest(), 0, tmp, 0, fileKey.length);
        if (revision == 3 || revision == 4) {
            for (int k = 0; k < 50; ++k) {
                // Each of the 50 rounds hashes only the truncated prefix, not the full 16-byte
                // digest.
                System.arraycopy(md5.digest(tmp), 0, tmp, 0, fileKey.length);
            }
        }
        System.arraycopy(tmp, 0, fileKey, 0, fileKey.length);
    }

    private void computeUserKey() {
        // U is derived from fileKey, so computeFileKey must run first. For revisions 3 and 4, the
        // MD5 of PAD_BYTES and the document id gives 16 bytes and the rest is zeroed. Those 16
        // bytes are then RC4-encrypted 20 times with the file key XORed by the round number.
        if (revision == 3 || revision == 4) {
            md5.update(PAD_BYTES);
            byte[] tmp = md5.digest(documentId);
            System.arraycopy(tmp, 0, userKey, 0, HASH_LENGTH / 2);
            for (int k = HASH_LENGTH / 2; k < HASH_LENGTH; ++k) {
                userKey[k] = 0;
            }
            for (int k = 0; k < 20; ++k) {
                // tmp is no longer needed after the copy into userKey, so it is reused as the key
                // buffer for each round.
                for (int i = 0; i < fileKey.length; ++i) {
                    tmp[i] = (byte) (fileKey[i] ^ k);
                }
                cipher.setKey(tmp, 0, fileKey.length);
                cipher.encrypt(userKey, 0, HASH_LENGTH / 2);
            }
        } else {
            // Revision 2 RC4-encrypts PAD_BYTES with the file key in a single pass.
            cipher.setKey(fileKey);
            cipher.encrypt(PAD_BYTES, userKey);
        }
    }

    /**
     * Initialisiert Verschlüsselung für ein neues PDF.
     */
    public void initNewDocument(byte[] userPassword, byte[] ownerPassword, int permissions) {
        // configure must run first because the revision it sets chooses the branch and the forced
        // bits. With no owner password, one is made from the MD5 of 16 SecureRandom bytes.
        if (ownerPassword == null || ownerPassword.length == 0) {
            byte[] seed = new byte[16];
            new SecureRandom().nextBytes(seed);
            ownerPassword = md5.digest(seed);
        }
        // Sets the high bits and clears the two lowest bits. Example: permissions 4 becomes
        // 0xFFFFF0C4 for revision 3, or 0xFFFFFFC4 for revision 2.
        permissions |= (revision == 3 || revision == 4 || revision == 5) ? 0xFFFFF0C0 : 0xFFFFFFC0;
        permissions &= 0xFFFFFFFC;

        if (revision == 5) {
            try {
                // A null user password is hashed as an empty one.
                if (userPassword == null) userPassword = new byte[0];

                documentId = generateId();
                this.permissions = permissions;

                // --- User-Validierung/Schlüssel-Salt ---
                byte[] vsu = RandomBytes.generate(8);
                byte[] ksu = RandomBytes.generate(8);
                // The 32-byte file key is random and never derived from a password; each password
                // only wraps it into UE or OE.
                key = RandomBytes.generate(32);

                // --- User Hash & Key ---
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                // At most 127 password bytes enter the hash.
                sha256.update(userPassword, 0, Math.min(userPassword.length, 127));
                sha256.update(vsu);
                // U is laid out as a 32-byte hash, the validation salt at offset 32 and the key
                // salt at offset 40, 48 bytes in all.
                userKey = new byte[SALTED_HASH_LENGTH];
                sha256.digest(userKey, 0, HASH_LENGTH); // First 32 bytes: Validation Salt Hash
                System.arraycopy(vsu, 0, userKey, HASH_LENGTH, 8);
                System.arraycopy(ksu, 0, userKey, KEY_SALT_OFFSET, 8);
                
                // digest reset sha256 above, so this hash starts fresh with the password and the
                // key salt.
                sha256.update(userPassword, 0, Math.min(userPassword.length, 127));
                sha256.update(ksu);
                byte[] ukey = sha256.digest();
                // UE is the file key processed by AES under SHA-256(password, key salt).
                this.userEncKey = new AesCipher(true, ukey).process(key, 0, key.length);

                // --- Owner Hash & Key ---
                byte[] vso = RandomBytes.generate(8);
                byte[] kso = RandomBytes.generate(8);
                
                // The owner hashes cover the full 48-byte U, so U must be complete before this
                // point.
                sha256.update(ownerPassword, 0, Math.min(ownerPassword.length, 127));
                sha256.update(vso);
                sha256.update(userKey); // U Wert anhaengen
                ownerKey = new byte[SALTED_HASH_LENGTH];
                sha256.digest(ownerKey, 0, HASH_LENGTH);
                System.arraycopy(vso, 0, ownerKey, HASH_LENGTH, 8);
                System.arraycopy(kso, 0, ownerKey, KEY_SALT_OFFSET, 8);
                
                sha256.update(ownerPassword, 0, Math.min(ownerPassword.length, 127));
                sha256.update(kso);
                sha256.update(userKey); // U Wert anhaengen
                byte[] okey = sha256.digest();
                this.ownerEncKey = new AesCipher(true, okey).process(key, 0, key.length);

                // Berechtigungen, mit dem Dateischlüssel per AES verschlüsselt
                byte[] perms = RandomBytes.generate(16);
                perms[0] = (byte) permissions;
                perms[1] = (byte) (permissions >> 8);
                perms[2] = (byte) (permissions >> 16);
                perms[3] = (byte) (permissions >> 24);
                perms[4] = (byte) 0xFF;
                perms[5] = (byte) 0xFF;
                perms[6] = (byte) 0xFF;
                perms[7] = (byte) 0xFF;
                perms[8] = encryptMetadata ? (byte) 'T' : (byte) 'F';
                perms[9] = 'a'; perms[10] = 'd'; perms[11] = 'b';
                this.permsKey = new AesCipher(true, key).process(perms, 0, perms.length);
            } catch (Exception e) {
                // Checked failures such as a missing SHA-256 are wrapped in CryptException.
                throw new CryptException(e);
            }
        } else {
            // For revisions 2 to 4, O comes from the two padded passwords, and initKeys then
            // derives the file key and U from it.
            byte[] paddedUser = padPassword(userPassword);
            byte[] paddedOwner = padPassword(ownerPassword);

            ownerKey = computeHash(paddedUser, paddedOwner);
            documentId = generateId();
            initKeys(documentId, paddedUser, ownerKey, permissions);
        }
    }

    /**
     * Prüft ein Passwort gegen ein AES-256-Verschlüsselungswörterbuch und liest die Berechtigungen.
     * Liefert true, wenn das Eigentümer-Passwort passt.
     */
    public boolean authenticate(PdfDictionary enc, byte[] password) throws IOException {
        try {
            // The password is tried as the owner first, hashing it with O's validation salt and
            // the full U. If that fails, it is tried as the user. On success, key becomes the
            // decrypted 32-byte file key, and P and encryptMetadata come from the decrypted Perms
            // block.
            if (password == null) {
                password = new byte[0]; // Empty password
            }

            byte[] o = PdfEncoding.toBytes(enc.get(PdfName.O).toString());
            byte[] u = PdfEncoding.toBytes(enc.get(PdfName.U).toString());
            byte[] oe = PdfEncoding.toBytes(enc.get(PdfName.OE).toString());
            byte[] ue = PdfEncoding.toBytes(enc.get(PdfName.UE).toString());
            byte[] perms = PdfEncoding.toBytes(enc.get(PdfName.PERMS).toString());

            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            
            sha.update(password, 0, Math.min(password.length, 127));
            sha.update(o, HASH_LENGTH, 8); // Owner Validation Salt
            sha.update(u, 0, SALTED_HASH_LENGTH); // Full U Wert
            
            byte[] hash = sha.digest();
            // Only the first 32 bytes of O are compared, since the salts follow them.
            boolean isOwner = prefixEquals(hash, o, HASH_LENGTH);
            
            if (isOwner) {
                sha.update(password, 0, Math.min(password.length, 127));
                sha.update(o, KEY_SALT_OFFSET, 8); // Owner Key Salt
                sha.update(u, 0, SALTED_HASH_LENGTH); // Full U Wert
                byte[] intermediateKey = sha.digest();
                key = new AesCipher(false, intermediateKey).process(oe, 0, oe.length);
            } else {
                sha.update(password, 0, Math.min(password.length, 127));
                sha.update(u, HASH_LENGTH, 8); // User Validation Salt
                hash = sha.digest();
                // A password that matches neither hash fails here.
                if (!prefixEquals(hash, u, HASH_LENGTH)) throw new IOException("pw");
                
                sha.update(password, 0, Math.min(password.length, 127));
                sha.update(u, KEY_SALT_OFFSET, 8); // User Key Salt
                byte[] intermediateKey = sha.digest();
                key = new AesCipher(false, intermediateKey).process(ue, 0, ue.length);
            }

            // Berechtigungen validieren (Bytes 9-11 müssen "adb" sein)
            AesCipher aes = new AesCipher(false, key);
            byte[] decryptedPerms = aes.process(perms, 0, perms.length);
            // A wrong key yields a block without these bytes, so this check confirms the recovered
            // file key.
            if (decryptedPerms[9] != 'a' || decryptedPerms[10] != 'd' || decryptedPerms[11] != 'b') {
                throw new IOException("pw");
            }
            
            encryptMetadata = (decryptedPerms[8] == 'T');
            // P is rebuilt low byte first, and masking each byte with 0xff stops sign extension.
            permissions = (decryptedPerms[0] & 0xff) | ((decryptedPerms[1] & 0xff) << 8) |
                          ((decryptedPerms[2] & 0xff) << 16) | ((decryptedPerms[3] & 0xff) << 24);
            
            return isOwner;
        } catch (IOException ie) {
            throw ie;
        } catch (Exception ex) {
            throw new CryptException(ex);
        }
    }

    private static boolean prefixEquals(byte[] a, byte[] b, int n) {
        // Both arrays must hold at least n bytes.
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * Erzeugt eine Dokument-ID aus Uhrzeit und freiem Speicher.
     */
    public static byte[] generateId() {
        MessageDigest md5;
        try {
            // The id is the 16-byte MD5 of the free heap size, a fixed word and the current time
            // in milliseconds.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new CryptException(e);
        }
        long time = System.currentTimeMillis();
        long mem = Runtime.getRuntime().freeMemory();
        return md5.digest((mem + "Kestrel" + time).getBytes());
    }

    /**
     * Initialisiert Verschlüsselung mit vorberechneten Schlüsseln.
     */
    public void initWithKeys(byte[] docId, byte[] uPwd, byte[] oKey, int permissions) {
        // Pads the user password and derives the file key and U from it together with an already
        // known O.
        initKeys(docId, padPassword(uPwd), oKey, permissions);
    }

    private void initKeys(byte[] docId, byte[] padPass, byte[] oKey, int permissions) {
        computeFileKey(docId, padPass, oKey, permissions);
        computeUserKey();
    }

    /**
     * Initialisiert Verschlüsselung mit dem Eigentümer-Passwort.
     */
    public void initWithOwnerKey(byte[] docId, byte[] oPwd, byte[] uKey, byte[] oKey, int permissions) {
        // Pads the owner password and passes it on together with the stored O.
        initWithOwnerKeys(docId, padPassword(oPwd), uKey, oKey, permissions);
    }

    private void initWithOwnerKeys(byte[] docId, byte[] oPwd, byte[] uKey, byte[] oKey, int permissions) {
        // O is passed as the data and the padded owner password as the hash input. The result is
        // then used as the password input to the file key.
        byte[] hash = computeHash(oKey, oPwd);
        computeFileKey(docId, hash, oKey, permissions);
        computeUserKey();
    }

    /**
     * Setzt den Dateischlüssel direkt.
     */
    public void setKeyBytes(byte[] keyBytes, int bitLength) {
        // Only the first bitLength/8 bytes are copied, so keyBytes must hold at least that many;
        // key and keyLength are left to computeObjectKey.
        fileKey = new byte[bitLength / BITS_PER_BYTE];
        System.arraycopy(keyBytes, 0, fileKey, 0, fileKey.length);
    }

    public void computeObjectKey(int objNum, int objGen) {
        // For revisions 2 to 4, this must run before each object: MD5 over fileKey, counterBlock
        // and, for revision 4, SALT_BYTES gives key.
        if (revision == 5) {
            return; // bei Revision 5 wird der Dateischlüssel direkt verwendet
        }

        md5.reset();

        // Example: object 10, generation 0 gives counterBlock 0A 00 00 00 00.
        counterBlock[0] = (byte) objNum;
        counterBlock[1] = (byte) (objNum >> 8);
        counterBlock[2] = (byte) (objNum >> 16);
        counterBlock[3] = (byte) objGen;
        counterBlock[4] = (byte) (objGen >> 8);

        md5.update(fileKey);
        md5.update(counterBlock);

        // AESV2: Salt anhängen
        if (revision == 4) {
            md5.update(SALT_BYTES);
        }

        key = md5.digest();

        // A 5-byte file key gives 10, and a 16-byte key is capped at 16; key still holds all 16
        // digest bytes.
        keyLength = fileKey.length + 5;
        if (keyLength > 16) {
            keyLength = 16;
        }
    }

    public static PdfArray buildIdArray(byte[] id) {
        // Both elements are written as 16 bytes in hex, so id must hold at least 16 bytes. The
        // second element comes from a fresh generateId, so only the first element stays the same
        // across calls.
        ByteStringBuilder buf = new ByteStringBuilder(90);
        buf.append('[').append('<');
        for (int k = 0; k < 16; ++k) {
            buf.appendHex(id[k]);
        }
        buf.append('>').append('<');
        id = generateId();
        for (int k = 0; k < 16; ++k) {
            buf.appendHex(id[k]);
        }
        buf.append('>').append(']');
        return new PdfArray(buf.toByteArray());
    }

    public PdfDictionary toDictionary() {
        // Built from the current state, so an init method must have run first. Revision 2 gives V
        // 1, revision 3 with encrypted metadata gives V 2 and a Length, and revision 5 adds OE,
        // UE, Perms and an AESV3 filter.
        PdfDictionary crypt = new PdfDictionary();
        crypt.put(PdfName.FILTER, PdfName.STANDARD);

        crypt.put(PdfName.O, new PdfString(PdfStrings.encode(ownerKey)));
        crypt.put(PdfName.U, new PdfString(PdfStrings.encode(userKey)));
        crypt.put(PdfName.P, new PdfNumber(permissions));
        crypt.put(PdfName.R, new PdfNumber(revision));

        // Version und Verschlüsselungswörterbuch
        if (revision == 2) {
            crypt.put(PdfName.V, new PdfNumber(1));
        } else if (revision == 3 && encryptMetadata) {
            crypt.put(PdfName.V, new PdfNumber(2));
            crypt.put(PdfName.LENGTH, new PdfNumber(keyBits));
        } else if (revision == 5) {
            if (!encryptMetadata) crypt.put(PdfName.ENCRYPT_METADATA, PdfConstants.FALSE);
            crypt.put(PdfName.OE, new PdfString(PdfStrings.encode(ownerEncKey)));
            crypt.put(PdfName.UE, new PdfString(PdfStrings.encode(userEncKey)));
            crypt.put(PdfName.PERMS, new PdfString(PdfStrings.encode(permsKey)));
            crypt.put(PdfName.V, new PdfNumber(revision));
            crypt.put(PdfName.LENGTH, new PdfNumber(256));
            PdfDictionary stdCf = new PdfDictionary();
            // The crypt filter length is in bytes: 32 here and keyBits/8 in the branch below.
            stdCf.put(PdfName.LENGTH, new PdfNumber(32));
            stdCf.put(PdfName.AUTH_EVENT, PdfName.DOC_OPEN);
            crypt.put(PdfName.STM_F, PdfName.STD_CF);
            crypt.put(PdfName.STR_F, PdfName.STD_CF);
            stdCf.put(PdfName.CFM, PdfName.AESV3);
            PdfDictionary cf = new PdfDictionary();
            cf.put(PdfName.STD_CF, stdCf);
            crypt.put(PdfName.CF, cf);
        } else {
            if (!encryptMetadata) crypt.put(PdfName.ENCRYPT_METADATA, PdfConstants.FALSE);
            // This branch also covers revision 3 with unencrypted metadata, and put replaces the R
            // written above with 4.
            crypt.put(PdfName.R, new PdfNumber(4));
            crypt.put(PdfName.V, new PdfNumber(4));
            crypt.put(PdfName.LENGTH, new PdfNumber(keyBits));
            final PdfDictionary stdCf = new PdfDictionary();
            stdCf.put(PdfName.LENGTH, new PdfNumber(keyBits / BITS_PER_BYTE));
            stdCf.put(PdfName.AUTH_EVENT, PdfName.DOC_OPEN);
            if (revision == 4) {
                stdCf.put(PdfName.CFM, PdfName.AESV2);
            } else {
                stdCf.put(PdfName.CFM, PdfName.V2);
            }
            crypt.put(PdfName.STM_F, PdfName.STD_CF);
            crypt.put(PdfName.STR_F, PdfName.STD_CF);
            final PdfDictionary cf = new PdfDictionary();
            cf.put(PdfName.STD_CF, stdCf);
            crypt.put(PdfName.CF, cf);
        }
        return crypt;
    }

    public PdfArray getId() {
        // Every call builds a new second element, so two calls return different arrays.
        return buildIdArray(documentId);
    }

    public CipherOutputStream createEncryptingStream(OutputStream os) {
        // Uses the key and keyLength left by the last computeObjectKey, authenticate or configure,
        // starting at offset 0.
        return new CipherOutputStream(os, key, 0, keyLength, revision);
    }

    public int mapObjectNumber(int oNumber) {
        if (revision == 4 || revision == 5) {
            // Example: 5 maps to 37, and 2147483632 maps to 32; other revisions keep the number
            // unchanged.
            return (oNumber % 2147483632) + 32;
        }
        return oNumber;
    }

    /**
     * Verschlüsselt Daten mit interner Ver-/Entschlüsselung.
     */
    public byte[] encrypt(byte[] data) {
        try {
            // The whole array goes through one stream with the current object key, and finish runs
            // before the buffer is read so its output is included.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CipherOutputStream cryptos = createEncryptingStream(baos);
            cryptos.write(data);
            cryptos.finish();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new CryptException(e);
        }
    }

    public CipherDecryptor createDecryptor() {
        return new CipherDecryptor(key, 0, keyLength, revision);
    }

    /**
     * Entschlüsselt Daten mit interner Ver-/Entschlüsselung.
     */
    public byte[] decrypt(byte[] data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CipherDecryptor decrypt = createDecryptor();
            // update and finish may each return null, and a null result is skipped.
            byte[] b = decrypt.update(data, 0, data.length);
            if (b != null) {
                baos.write(b);
            }
            b = decrypt.finish();
            if (b != null) {
                baos.write(b);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            throw new CryptException(e);
        }
    }
}
