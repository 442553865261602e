/*
 * Turns each fetched font's uri and result code into a FontInfo and lets TypefaceCompat build the
 * typeface from them.
 */
package app.typeface.impl;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import util.ProgressOwner;

/**
 * Makes a typeface of the given style from fetched font files.
 */
public final class TypefaceImpl {
    public Typeface createFromFontInfo(Context context, ProgressOwner[] fonts, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            // Every entry uses ttc index 0, weight 400 and not italic, so the entries differ only
            // in uri and result code.
            infos[i] = new FontsContractCompat.FontInfo(fonts[i].uri, 0, 400, false, fonts[i].resultCode);
        }
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }
}
