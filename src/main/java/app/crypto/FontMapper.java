/*
 * Maps an AWT font to a font entry, and a font entry back to a font at a given point size.
 */
package app.crypto;

import java.awt.Font;

public interface FontMapper {
    FontEntry mapFont(Font font);

    Font resolveFont(FontEntry fm, int pointSize);
}
