package app.crypto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PDF-Wörterbuch; toString() liefert es in PDF-Syntax, etwa &lt;&lt;/Filter/Standard/R 4&gt;&gt;.
 */
public class PdfDictionary {

    /**
     * Insertion order is the written order; a repeated put keeps the key's first position.
     */
    private final Map<PdfName, Object> entries = new LinkedHashMap<>();

    public void put(PdfName key, Object value) {
        entries.put(key, value);
    }

    public Object get(PdfName key) {
        return entries.get(key);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("<<");
        for (Map.Entry<PdfName, Object> entry : entries.entrySet()) {
            Object value = entry.getValue();
            // Values must be non-null and write as non-empty text, since charAt(0) needs a first
            // char. Example: /R 4 takes a space, /CF<< does not.
            String text = value instanceof PdfString s ? s.toPdfSyntax() : value.toString();
            // Nach einem Namen braucht nur ein Wert ohne eigenes Trennzeichen ein Leerzeichen.
            out.append(entry.getKey()).append("/(<[".indexOf(text.charAt(0)) < 0 ? " " : "").append(text);
        }
        return out.append(">>").toString();
    }
}
