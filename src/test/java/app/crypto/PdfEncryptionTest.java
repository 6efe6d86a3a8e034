/*
 * Checks PdfEncryption for every mode: round trips through encrypt, decrypt and the stream
 * classes; the dictionary and ID it writes; opening another writer's files with the user or owner
 * password; AES-256 authentication; and the copy constructor. Most tests use writer, which sets
 * the passwords "user" and "owner" and the key for object 4 0. Results are compared against fixed
 * hex values taken from that other writer's output.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.pdf.core.PdfEncoding;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class PdfEncryptionTest {

    static final HexFormat HEX = HexFormat.of();
    /**
     * 27 bytes of content-stream text, so RC4 output is 27 bytes and AES output 48.
     */
    static final byte[] TEXT = bytes("0 0 1 rg 10 10 100 100 re f");
    /** Printing allowed; the handler sets the bits that the standard reserves. */
    static final int PERMISSIONS = 4;

    // A file that another writer (qpdf) encrypted with user password "user", owner password
    // "owner" and P -4; its object 4 0 is a stream holding TEXT.
    static final byte[] OTHER_ID = HEX.parseHex("00112233445566778899aabbccddeeff");
    /**
     * Shared by the mode 1 and mode 2 rows of OTHER_R2_TO_R4, which differ only in the stream
     * bytes.
     */
    static final String OTHER_O_128 = "0ba3835f88f90388e74e54584125ce142be0de24c6b0d37746e075b891756671";
    static final String OTHER_U_128 = "d798239dd347dc3afe3dd10515bb58430122456a91bae5134273a6db134c87c4";
    /** O for the same passwords and a 40-bit key with R 3, as qpdf and poppler check the owner password. */
    static final String OTHER_O_40_R3 = "cf2662e6fb01997cc7651e17056d4dfad2c78dd5f3f4109bdffb50433bb04670";
    /** mode, O, U, the stream's bytes. */
    static final String[][] OTHER_R2_TO_R4 = {
        {"0", "94e8094419662a774442fb072e3d9f19e9d130ec09a4d0061e78fe920f7ab62f",
            "b1f625689bca1356d125453c43cfa750c0296b5c271c03f1cc359fa658a4fa21",
            "09222e78a8041dac2bd8e37041344673cb24b46b8180eb435f386d"},
        {"1", OTHER_O_128, OTHER_U_128, "3bc0505969582b45f1eb85e118a2ac27f927550b7838f2950f0507"},
        {"2", OTHER_O_128, OTHER_U_128, "b4a183c433fdf83a04c7656b599c042d0f1950411da0d8de82fb4e0f"
            + "8a9f164f9523ac7d36227a6504ca3c046c32502f"},
    };

    /**
     * ISO-8859-1 maps each char to one byte, giving the same bytes PdfEncoding.toBytes produces.
     */
    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Only sets the mode. The caller still supplies passwords or keys, as a reader of an existing
     * file would.
     */
    static PdfEncryption opener(int mode) {
        PdfEncryption enc = new PdfEncryption();
        enc.configure(mode, 0);
        return enc;
    }

    static PdfEncryption writer(int mode) {
        PdfEncryption enc = opener(mode);
        enc.initNewDocument(bytes("user"), bytes("owner"), PERMISSIONS);
        // Object 4 0 is the object whose stream the fixed ciphertexts belong to.
        enc.computeObjectKey(4, 0);
        return enc;
    }

    /** A string entry's bytes, read back as a PDF reader gets them. */
    static byte[] entry(PdfDictionary dict, PdfName name) {
        // PdfString.toString removes the literal-string escaping, and toBytes turns each char back
        // into one byte, giving the raw O or U value.
        return PdfEncoding.toBytes(dict.get(name).toString());
    }

    static void append(ByteArrayOutputStream out, byte[] data) {
        // Skips null, which CipherDecryptor returns while the IV is incomplete and from finish
        // under RC4.
        if (data != null) {
            out.writeBytes(data);
        }
    }

    @Test
    void everyModeEncryptsAndDecryptsWithItsCipher() throws IOException {
        // mode, ciphertext length: RC4 keeps the length, AES adds the IV and the padding
        for (int[] row : new int[][] {{0, 27}, {1, 27}, {2, 48}, {3, 48}}) {
            // For AES, 48 = 16 IV bytes plus 27 bytes padded up to 32.
            PdfEncryption enc = writer(row[0]);
            byte[] sealed = enc.encrypt(TEXT);
            assertEquals(row[1], sealed.length, "mode " + row[0]);
            // The first 27 output bytes must differ from the plain text. For AES these begin with
            // the IV.
            assertFalse(Arrays.equals(TEXT, Arrays.copyOf(sealed, TEXT.length)));
            assertArrayEquals(TEXT, enc.decrypt(sealed));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CipherOutputStream stream = enc.createEncryptingStream(out);
            // Two writes, so the cipher state has to carry over from one call to the next.
            stream.write(TEXT, 0, 5);
            stream.write(TEXT, 5, TEXT.length - 5);
            stream.finish();
            byte[] streamed = out.toByteArray();
            // fed in pieces, so that the IV arrives split over two calls
            CipherDecryptor decryptor = enc.createDecryptor();
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            // With 7-byte pieces the IV ends in the third piece: the first two calls return null,
            // then the third passes its 5 remaining bytes on.
            for (int off = 0; off < streamed.length; off += 7) {
                append(back, decryptor.update(streamed, off, Math.min(7, streamed.length - off)));
            }
            append(back, decryptor.finish());
            assertArrayEquals(TEXT, back.toByteArray(), "mode " + row[0]);
        }
    }

    @Test
    void dictionaryFollowsTheMode() {
        // mode, R, V, Length, CFM of StdCF, EncryptMetadata, P
        Object[][] rows = {
            {0, "2", "1", null, null, null, "-60"},
            {1, "3", "2", "128", null, null, "-3900"},
            {9, "4", "4", "128", "/V2", "false", "-3900"},
            {2, "4", "4", "128", "/AESV2", null, "-3900"},
            {3, "5", "5", "256", "/AESV3", null, "-3900"},
            {11, "5", "5", "256", "/AESV3", "false", "-3900"},
        };
        // Rows 9 and 11, which are modes 1 and 3 plus 8, add EncryptMetadata false. For mode 1
        // this also moves R and V to 4 and adds a V2 crypt filter. Mode 0 writes no Length and no
        // CF.
        for (Object[] row : rows) {
            PdfEncryption enc = writer((Integer) row[0]);
            PdfDictionary dict = enc.toDictionary();
            PdfDictionary filters = (PdfDictionary) dict.get(PdfName.CF);
            // Modes without a CF entry yield null in the CFM column.
            Object cfm = filters == null ? null : ((PdfDictionary) filters.get(PdfName.STD_CF)).get(PdfName.CFM);
            Object[] found = {row[0], dict.get(PdfName.R), dict.get(PdfName.V), dict.get(PdfName.LENGTH), cfm,
                dict.get(PdfName.ENCRYPT_METADATA), dict.get(PdfName.P)};
            // Comparing printed forms lets the expected strings stand for PdfNumber, PdfName and
            // Boolean values alike.
            assertEquals(Arrays.toString(row), Arrays.toString(found));
            assertEquals(row[6], Integer.toString(enc.getPermissions()));
        }
        // PdfDictionary keeps insertion order in a LinkedHashMap. The literal string O follows its
        // name directly, with no space.
        String written = writer(2).toDictionary().toString();
        assertTrue(written.startsWith("<</Filter/Standard/O("), written);
        assertTrue(written.endsWith(")/P -3900/R 4/V 4/Length 128/StmF/StdCF/StrF/StdCF"
            + "/CF<</StdCF<</Length 16/AuthEvent/DocOpen/CFM/AESV2>>>>>>"), written);
    }

    @Test
    void idIsAnArrayOfTwoHexStringsTheFirstTheDocumentId() {
        PdfEncryption enc = writer(2);
        String id = enc.getId().toString();
        // Two 16-byte IDs, each written as 32 uppercase hex digits, as ByteStringBuilder.appendHex
        // produces.
        assertTrue(id.matches("\\[<[0-9A-F]{32}><[0-9A-F]{32}>\\]"), id);
        // Characters 2 to 33 skip the leading "[<" and hold the first ID.
        assertEquals(HEX.formatHex(enc.documentId), id.substring(2, 34).toLowerCase());
    }

    @Test
    void badModeIsRefused() {
        // 4 is not one of the accepted modes.
        assertThrows(IllegalArgumentException.class, () -> opener(4));
    }

    @Test
    void revisions2To4OpenWithTheUserOrOwnerPasswordOnly() {
        for (String[] file : OTHER_R2_TO_R4) {
            int mode = Integer.parseInt(file[0]);
            byte[] o = HEX.parseHex(file[1]);
            byte[] u = HEX.parseHex(file[2]);
            PdfEncryption user = opener(mode);
            // user opens with the right user password. wrong opens with an unknown one, which is
            // not refused here but produces a different U.
            user.initWithKeys(OTHER_ID, bytes("user"), o, -4);
            PdfEncryption owner = opener(mode);
            // Opening with the owner password also takes U, and the resulting key must decrypt the
            // same stream.
            owner.initWithOwnerKey(OTHER_ID, bytes("owner"), u, o, -4);
            PdfEncryption wrong = opener(mode);
            wrong.initWithKeys(OTHER_ID, bytes("nobody"), o, -4);
            // from revision 3 on only the first 16 bytes of U are defined
            int defined = mode == 0 ? 32 : 16;
            for (PdfEncryption reader : List.of(user, owner)) {
                // Each reader recomputes U from the password it was given, and the result must
                // equal the file's U.
                assertArrayEquals(Arrays.copyOf(u, defined), Arrays.copyOf(entry(reader.toDictionary(), PdfName.U), defined));
                reader.computeObjectKey(4, 0);
                assertArrayEquals(TEXT, reader.decrypt(HEX.parseHex(file[3])), "mode " + mode);
            }
            assertFalse(Arrays.equals(Arrays.copyOf(u, 16), Arrays.copyOf(entry(wrong.toDictionary(), PdfName.U), 16)));
        }

        PdfEncryption enc = writer(1);
        PdfDictionary dict = enc.toDictionary();
        // For the same passwords, O equals the other writer's value even though this document's ID
        // is new.
        assertArrayEquals(HEX.parseHex(OTHER_O_128), entry(dict, PdfName.O));
        // The ID is parsed back out of the written array, so the owner reader uses the writer's
        // document ID.
        PdfEncryption owner = opener(1);
        owner.initWithOwnerKey(HEX.parseHex(enc.getId().toString().substring(2, 34)), bytes("owner"),
            entry(dict, PdfName.U), entry(dict, PdfName.O), enc.getPermissions());
        owner.computeObjectKey(4, 0);
        assertArrayEquals(TEXT, owner.decrypt(enc.encrypt(TEXT)));

        // a 40-bit RC4 key: the dictionary gives that length, and O is the one other readers check
        String[] tails = {"/R 3/V 2/Length 40>>",
            "/R 4/EncryptMetadata false/V 4/Length 40/StmF/StdCF/StrF/StdCF/CF<</StdCF<</Length 5/AuthEvent/DocOpen/CFM/V2>>>>>>"};
        // Runs once for mode 1 and once for mode 9.
        for (int i = 0; i < 2; ++i) {
            PdfEncryption short40 = new PdfEncryption();
            // The second argument sets the key length. 40 bits writes Length 40 and, for mode 9, a
            // crypt filter Length of 5 bytes.
            short40.configure(1 + 8 * i, 40);
            short40.initNewDocument(bytes("user"), bytes("owner"), PERMISSIONS);
            assertTrue(short40.toDictionary().toString().endsWith(tails[i]), short40.toDictionary().toString());
            // Both 40-bit variants must write the O that the other writer computes for revision 3.
            assertArrayEquals(HEX.parseHex(OTHER_O_40_R3), entry(short40.toDictionary(), PdfName.O));
        }
    }

    @Test
    void aes256AuthenticatesOwnerAndUserAndRefusesOthers() throws IOException {
        // Rebuilds the other writer's AES-256 dictionary, escaping each value as a written literal
        // string would be.
        PdfDictionary other = new PdfDictionary();
        Object[][] entries = {
            {PdfName.O, "478ca2b8eb98935f2bac0b4c9dee8606f66960da401be1729daa49c39b7dcd78"
                + "25b2cb967663b92d5cf0b29c96541902"},
            {PdfName.U, "5ef995424afaa81e847ceecd1ee7017ee626fac377f39c484fd4280bca1de383"
                + "4f19c85cc9ec52847879ed5872dc9031"},
            {PdfName.OE, "51c89b81606d78c5b9fee9a8956926f4a3b73becef1aafc5d34a75fc039d4301"},
            {PdfName.UE, "a760c93bf42d28047626d343df8bfb3a7dbaf3f55532df1a215a17bf836cd749"},
            {PdfName.PERMS, "64486dbedf6f0509fff090fb3bb9a56f"},
        };
        for (Object[] e : entries) {
            other.put((PdfName) e[0], new PdfString(PdfStrings.encode(HEX.parseHex((String) e[1]))));
        }
        PdfEncryption owner = opener(3);
        // authenticate returns true for the owner password and false for the user password, and
        // throws IOException for any other.
        assertTrue(owner.authenticate(other, bytes("owner")));
        assertEquals(-4, owner.getPermissions());
        // No computeObjectKey call precedes this decrypt, so in mode 3 the key from authenticate
        // decrypts the object directly.
        assertArrayEquals(TEXT, owner.decrypt(HEX.parseHex("62d0783f76d795dd4654764b10b9ace36d3ee64db4c47352"
            + "b3e42b54b4f028d3f388bf57873c7ec5d93db642c621ee71")));
        assertFalse(opener(3).authenticate(other, bytes("user")));
        assertThrows(IOException.class, () -> opener(3).authenticate(other, bytes("nobody")));

        PdfEncryption enc = writer(11);
        PdfEncryption user = opener(3);
        // A mode-11 writer and a mode-3 reader both use revision 5. The reader takes P and
        // EncryptMetadata from the dictionary.
        assertFalse(user.authenticate(enc.toDictionary(), bytes("user")));
        assertEquals(-3900, user.getPermissions());
        assertFalse(user.isEncryptMetadata());
        // The writer derived the key for object 4 0 and the reader derived none, yet the reader
        // must still recover the text.
        assertArrayEquals(TEXT, user.decrypt(enc.encrypt(TEXT)));
    }

    @Test
    void copyEncryptsAndDecryptsAsTheOriginal() {
        for (int mode = 0; mode < 4; ++mode) {
            PdfEncryption enc = writer(mode);
            // Each of the pair must decrypt the other's output, and both must write the same
            // dictionary and permission flags.
            PdfEncryption copy = new PdfEncryption(enc);
            assertArrayEquals(TEXT, copy.decrypt(enc.encrypt(TEXT)), "mode " + mode);
            assertArrayEquals(TEXT, enc.decrypt(copy.encrypt(TEXT)), "mode " + mode);
            assertEquals(enc.toDictionary().toString(), copy.toDictionary().toString(), "mode " + mode);
            assertEquals(enc.getPermissionFlags(), copy.getPermissionFlags());
        }
    }
}
