package com.cydero.fontain.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class FontViewUtils {

    /**
     * Upper-cases letters by mode, keeping the text's spans and all other letters as they are:
     * 0 leaves the text, 1 upper-cases every letter ("new" gives "NEW"), 2 the first letter of each
     * word ("custom dice" gives "Custom Dice"), 3 the first letter only ("ready to play!" gives
     * "Ready to play!").
     */
    public static CharSequence capitalizeCharSequence(CharSequence text, int mode) {
        char[] chars = text.toString().toCharArray();
        boolean wordStart = true;
        boolean first = true;
        for (int i = 0; i < chars.length; i++) {
            boolean letter = Character.isLetter(chars[i]);
            if (letter && (mode == 1 || (mode == 2 && wordStart) || (mode == 3 && first))) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
            first &= !letter;
            wordStart = Character.isWhitespace(chars[i]);
        }
        if (!(text instanceof Spanned)) {
            return new String(chars);
        }
        SpannableString result = new SpannableString(new String(chars));
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, result, 0);
        return result;
    }
}
