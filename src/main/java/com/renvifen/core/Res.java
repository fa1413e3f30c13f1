package com.renvifen.core;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static access to the application's resources.
 */
public class Res {
    private static final char HAIR_SPACE = '\u200A';

    public static String getString(int id) {
        return Application.getRes().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return Application.getRes().getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return Application.getRes().getStringArray(id);
    }

    public static String getQuantityString(int id, int quantity) {
        return Application.getRes().getQuantityString(id, quantity);
    }

    public static int getColor(int id) {
        return Application.getRes().getColor(id);
    }

    public static int getInteger(int id) {
        return Application.getRes().getInteger(id);
    }

    public static Drawable getDrawable(int id) {
        return Application.getRes().getDrawable(id);
    }

    /**
     * Looks the drawable up by its resource name; null when there is none of that name.
     */
    public static Drawable getDrawable(String name) {
        int id = Application.getRes().getIdentifier(name, "drawable", Application.getContext().getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Application.getRes().getDisplayMetrics();
    }

    /**
     * The string in capitals, its letters spread by the given number of hair spaces:
     * ("New", 1) gives "N\u200AE\u200AW".
     */
    public static String capsString(int id, int spacing) {
        String caps = getString(id).toUpperCase(Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < caps.length(); i++) {
            if (i > 0) {
                for (int s = 0; s < spacing; s++) {
                    builder.append(HAIR_SPACE);
                }
            }
            builder.append(caps.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The text with every style applied over its whole length.
     */
    public static CharSequence spanString(CharSequence text, CharacterStyle... styles) {
        SpannableString spannable = new SpannableString(text);
        for (CharacterStyle style : styles) {
            spannable.setSpan(style, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence spanString(int id, CharacterStyle... styles) {
        return spanString(getString(id), styles);
    }

    public static Phrase phrase(int id) {
        return new Phrase(Application.getRes().getText(id));
    }

    /**
     * The plural form for the quantity, with the quantity filled in for a "%d" or a {quantity}
     * key.
     */
    public static Phrase pluralPhrase(int id, int quantity) {
        return new Phrase(Application.getRes().getQuantityString(id, quantity, quantity)).putOptional("quantity", quantity);
    }

    /**
     * A text with named keys in braces, "{name} beat you", filled by put and built by format.
     * Keys are lower-case letters and underscores.
     */
    public static class Phrase {
        private static final Pattern KEY = Pattern.compile("\\{([a-z_]+)\\}");

        private final CharSequence pattern;
        private final Map<String, CharSequence> values = new HashMap<String, CharSequence>();

        Phrase(CharSequence pattern) {
            this.pattern = pattern;
        }

        /**
         * @throws IllegalArgumentException if the text has no such key
         */
        public Phrase put(String key, CharSequence value) {
            if (!hasKey(key)) {
                throw new IllegalArgumentException("No key {" + key + "} in \"" + pattern + "\"");
            }
            values.put(key, value);
            return this;
        }

        public Phrase put(String key, int value) {
            return put(key, Integer.toString(value));
        }

        public Phrase putOptional(String key, CharSequence value) {
            return hasKey(key) ? put(key, value) : this;
        }

        public Phrase putOptional(String key, int value) {
            return putOptional(key, Integer.toString(value));
        }

        /**
         * The text with every key replaced by its value, keeping the spans of both.
         *
         * @throws IllegalArgumentException if a key has no value
         */
        public CharSequence format() {
            SpannableStringBuilder builder = new SpannableStringBuilder(pattern);
            Matcher matcher = KEY.matcher(pattern);
            // Replacing from the end keeps the earlier match offsets valid.
            List<int[]> spans = new ArrayList<int[]>();
            List<String> keys = new ArrayList<String>();
            while (matcher.find()) {
                spans.add(new int[]{matcher.start(), matcher.end()});
                keys.add(matcher.group(1));
            }
            for (int i = spans.size() - 1; i >= 0; i--) {
                CharSequence value = values.get(keys.get(i));
                if (value == null) {
                    throw new IllegalArgumentException("Missing value for {" + keys.get(i) + "} in \"" + pattern + "\"");
                }
                builder.replace(spans.get(i)[0], spans.get(i)[1], value);
            }
            return builder;
        }

        private boolean hasKey(String key) {
            Matcher matcher = KEY.matcher(pattern);
            while (matcher.find()) {
                if (matcher.group(1).equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }
}
