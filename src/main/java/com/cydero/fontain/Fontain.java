/*
 * Loads font families from asset files on demand and matches a requested weight, width and slope
 * to the closest loaded font. init has to run first, because every other static method goes
 * through the single Manager it creates. The Manager caches one Family per name, and each Family
 * scans the assets' fonts folder once, when it is first asked for. Family.getFont scores its fonts
 * and falls back to a system typeface when it has none. The view helpers walk a view tree and set
 * a typeface or text transformation on each TextView that a predicate accepts.
 */
package com.cydero.fontain;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.interfaces.FontFamily;
import com.cydero.fontain.interfaces.FontManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fonts from the app's assets. A family's fonts are the files fonts/[Family]-[Weight].ttf or .otf,
 * with "-Italic" before the extension for italic ones, the weight named as in {@link Weight}
 * (for example fonts/Signika-Bold.ttf, fonts/Signika-Book-Italic.otf). A lookup returns the
 * family's font nearest to the asked style, and the system font in that style when the family has
 * no font files.
 */
public class Fontain {

    /**
     * Set by init; each later init replaces it, together with its cache of families.
     */
    private static Manager manager;

    public static void init(Context context, String defaultFamilyName) {
        // The application context is kept so the long-lived manager does not hold on to an
        // Activity.
        manager = new Manager(context.getApplicationContext(), defaultFamilyName);
    }

    public static FontManager getFontManager() {
        return manager;
    }

    public static FontFamily getDefaultFontFamily() {
        return manager.getDefaultFontFamily();
    }

    public static FontFamily getFontFamily(String familyName) {
        return manager.getFontFamily(familyName);
    }

    /**
     * Gives every TextView under root the default family's font nearest to this style.
     */
    public static void applyFontToViewHierarchy(View root, int weight, int width, boolean italic) {
        // With no predicate, the font goes on every TextView found, including root itself when
        // root is one.
        manager.applyFontToViewHierarchy(root, getDefaultFontFamily().getFont(weight, width, italic), null);
    }

    private static class AssetFont implements Font {
        /**
         * The style the font was filed under, used for matching; it is not read back from the
         * typeface.
         */
        final Typeface typeface;
        final int weight;
        final int width;
        final boolean italic;

        AssetFont(Typeface typeface, int weight, int width, boolean italic) {
            this.typeface = typeface;
            this.weight = weight;
            this.width = width;
            this.italic = italic;
        }

        @Override
        public Typeface getTypeFace() {
            return typeface;
        }
    }

    private static class Family implements FontFamily {
        /**
         * Filled once in the constructor from matching asset files; it stays empty when the family
         * has none.
         */
        final List<AssetFont> fonts = new ArrayList<AssetFont>();

        Family(Context context, String name) {
            String[] files;
            try {
                files = context.getAssets().list("fonts");
            } catch (IOException e) {
                // A failed listing counts as no files, so the family falls back to system fonts.
                files = null;
            }
            if (files == null) {
                return;
            }
            for (String file : files) {
                int dot = file.lastIndexOf('.');
                // Keeps only .ttf or .otf files that start with the family name and a dash. For
                // family Signika, Signika-Bold.ttf passes and SignikaBold.ttf does not.
                if (!file.startsWith(name + "-") || dot < 0 || !(file.endsWith(".ttf") || file.endsWith(".otf"))) {
                    continue;
                }
                // Takes the part between the family name and the extension and splits it on
                // dashes, so Book-Italic gives [Book, Italic].
                String[] style = file.substring(name.length() + 1, dot).split("-");
                Weight weight;
                try {
                    // If the first part names no Weight constant, for example Regular, the file is
                    // skipped.
                    weight = Weight.valueOf(style[0].toUpperCase());
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // Only a second part equal to Italic, ignoring case, makes the font italic;
                // anything else, or nothing, counts as upright.
                boolean italic = style.length > 1 && style[1].equalsIgnoreCase("Italic");
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
                // Every asset font is filed at normal width, because the file names carry no
                // width.
                fonts.add(new AssetFont(typeface, weight.value, Width.NORMAL.value, italic));
            }
        }

        @Override
        public List<? extends Font> getFonts() {
            return fonts;
        }

        /**
         * The nearest font: the slope counts most, then the width, then the weight.
         */
        @Override
        public Font getFont(int weight, int width, boolean italic) {
            AssetFont best = null;
            int bestScore = Integer.MAX_VALUE;
            for (AssetFont font : fonts) {
                // A slope mismatch adds 100000, and each width step adds 1000. Asking for 700
                // italic from Bold (700, upright) and Book-Italic (300, italic): Bold scores
                // 100000 and Book-Italic scores 400, so Book-Italic wins. Since the comparison is
                // strict, ties keep the earlier font.
                int score = (font.italic == italic ? 0 : 100000) + 1000 * Math.abs(font.width - width) + Math.abs(font.weight - weight);
                if (score < bestScore) {
                    best = font;
                    bestScore = score;
                }
            }
            if (best != null) {
                return best;
            }
            // With no asset fonts, a weight of 700 or more asks for the system bold style,
            // combined with italic by bitwise or; 900 italic gives BOLD|ITALIC. This font is not
            // stored in the family, so Manager.getFont cannot find it by typeface.
            int style = (weight >= Weight.BOLD.value ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
            return new AssetFont(Typeface.defaultFromStyle(style), weight, width, italic);
        }

        @Override
        public Font getFont(Weight weight, Width width, Slope slope) {
            return getFont(weight.value, width.value, slope == Slope.ITALIC);
        }
    }

    private static class Manager implements FontManager {
        final Context context;
        final String defaultFamilyName;
        /**
         * Families by name, filled lazily by getFontFamily, so each family's assets are scanned
         * only once.
         */
        final Map<String, Family> families = new HashMap<String, Family>();

        Manager(Context context, String defaultFamilyName) {
            this.context = context;
            this.defaultFamilyName = defaultFamilyName;
        }

        @Override
        public Font getFont(Typeface typeface) {
            // Matches by object identity, so only typefaces created here while loading families
            // are found; any other typeface gives null.
            for (Family family : families.values()) {
                for (AssetFont font : family.fonts) {
                    if (font.typeface == typeface) {
                        return font;
                    }
                }
            }
            return null;
        }

        @Override
        public synchronized FontFamily getFontFamily(String familyName) {
            Family family = families.get(familyName);
            if (family == null) {
                family = new Family(context, familyName);
                families.put(familyName, family);
            }
            return family;
        }

        @Override
        public FontFamily getDefaultFontFamily() {
            return getFontFamily(defaultFamilyName);
        }

        @Override
        public void applyFontToViewHierarchy(View root, Font font, Predicate<TextView> predicate) {
            // The tree is walked again on every call, and the TextViews are collected before any
            // of them is changed.
            for (TextView textView : textViews(root, new ArrayList<TextView>())) {
                if (predicate == null || predicate.apply(textView)) {
                    textView.setTypeface(font.getTypeFace());
                }
            }
        }

        @Override
        public void applyTransformationToViewHierarchy(View root, TransformationMethod transformationMethod, Predicate<TextView> predicate) {
            for (TextView textView : textViews(root, new ArrayList<TextView>())) {
                if (predicate == null || predicate.apply(textView)) {
                    textView.setTransformationMethod(transformationMethod);
                }
            }
        }

        /**
         * Depth-first in child order, adding to the one list passed down so the recursion builds a
         * single result.
         */
        private static List<TextView> textViews(View view, List<TextView> found) {
            if (view instanceof TextView) {
                found.add((TextView) view);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    textViews(group.getChildAt(i), found);
                }
            }
            return found;
        }
    }
}
