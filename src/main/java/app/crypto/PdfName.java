/*
 * A fixed set of PDF names used as keys and values in the encryption dictionary. The private
 * constructor means only these constants exist. Since equals is not overridden, PdfDictionary's
 * map matches keys by identity, which works because each name has exactly one instance. toString
 * adds the slash and writes the name unescaped, which suits the plain letters and digits used
 * here.
 */
package app.crypto;

/**
 * PDF-Name; toString() liefert ihn in PDF-Syntax, etwa /Filter.
 */
public final class PdfName {

    public static final PdfName AESV2 = new PdfName("AESV2");
    public static final PdfName AESV3 = new PdfName("AESV3");
    public static final PdfName AUTH_EVENT = new PdfName("AuthEvent");
    public static final PdfName CF = new PdfName("CF");
    public static final PdfName CFM = new PdfName("CFM");
    public static final PdfName DOC_OPEN = new PdfName("DocOpen");
    public static final PdfName ENCRYPT_METADATA = new PdfName("EncryptMetadata");
    public static final PdfName FILTER = new PdfName("Filter");
    public static final PdfName LENGTH = new PdfName("Length");
    public static final PdfName O = new PdfName("O");
    public static final PdfName OE = new PdfName("OE");
    public static final PdfName P = new PdfName("P");
    public static final PdfName PERMS = new PdfName("Perms");
    public static final PdfName R = new PdfName("R");
    public static final PdfName STANDARD = new PdfName("Standard");
    public static final PdfName STD_CF = new PdfName("StdCF");
    public static final PdfName STM_F = new PdfName("StmF");
    public static final PdfName STR_F = new PdfName("StrF");
    public static final PdfName U = new PdfName("U");
    public static final PdfName UE = new PdfName("UE");
    public static final PdfName V = new PdfName("V");
    public static final PdfName V2 = new PdfName("V2");

    /**
     * Stored without the leading slash, so STD_CF prints as /StdCF.
     */
    private final String name;

    private PdfName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "/" + name;
    }
}
