/*
 * Holds a title and a subtitle, each either as spannable text or as a nested TitleSubtitle, so
 * labels can be composed from other labels. getText flattens the tree. Nested parts are always
 * rendered inline with a space between title and subtitle. This level then joins its two parts
 * with a newline or a space, depending on the requested style. applySpan, clearSpans,
 * prependToTitle and the string getters walk into nested parts in the same way. For each half,
 * plain text takes precedence over a nested part when both are set.
 */
package com.renvifen.core.purchasing.api;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;

public class TitleSubtitle {
    public SpannableStringBuilder title;
    public SpannableStringBuilder subtitle;
    /**
     * Used only when the matching plain text is null; set by the constructors that take a
     * TitleSubtitle.
     */
    private TitleSubtitle titleNotString;
    private TitleSubtitle subtitleNotString;

    public TitleSubtitle(CharSequence title) {
        this.title = new SpannableStringBuilder(title);
    }

    public TitleSubtitle(TitleSubtitle title, TitleSubtitle subtitle) {
        titleNotString = title;
        subtitleNotString = subtitle;
    }

    /**
     * A null argument leaves that half unset, and getText then returns only the other half.
     */
    public TitleSubtitle(CharSequence title, CharSequence subtitle) {
        if(title != null) {
            this.title = new SpannableStringBuilder(title);
        }
        if(subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    public TitleSubtitle(TitleSubtitle title, CharSequence subtitle) {
        titleNotString = title;
        if(subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    public TitleSubtitle applySpan(CharacterStyle titleStyle, CharacterStyle subTitleStyle) {
        TitleSubtitleStyle span = new TitleSubtitleStyle(titleStyle, subTitleStyle);
        applySpan(span);
        return this;
    }

    /**
     * A nested title receives the title style on both its own halves, followed by whatever
     * span.getTitle() supplies; the subtitle side works the same way. A null span changes nothing.
     */
    public TitleSubtitle applySpan(TitleSubtitleStyle span) {
        if(span != null) {
            if(title != null) {
                applySpanToString(span.getTitleStyle(), title);
            } else if(titleNotString != null) {
                titleNotString.applySpan(span.getTitleStyle(), span.getTitleStyle());
                titleNotString.applySpan(span.getTitle());
            }

            if(subtitle != null) {
                applySpanToString(span.getSubtitleStyle(), subtitle);
            } else if(subtitleNotString != null) {
                subtitleNotString.applySpan(span.getSubtitleStyle(), span.getSubtitleStyle());
                subtitleNotString.applySpan(span.getSubtitle());
            }
        }
        return this;
    }

    /**
     * An ImageSpan is set as-is over the whole text. Other styles are wrapped with
     * CharacterStyle.wrap so one style object can be attached to several texts. The inclusive
     * flags mean text later inserted at either end of the same builder also gets the style.
     */
    private void applySpanToString(CharacterStyle titleStyle, SpannableStringBuilder title) {
        if(titleStyle != null && title != null) {
            if (titleStyle instanceof ImageSpan) {
                title.setSpan(titleStyle, 0, title.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                CharacterStyle characterStyle = CharacterStyle.wrap(titleStyle);
                title.setSpan(characterStyle, 0, title.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    public CharSequence getText() {
        return getText(STYLE_TITLE_ON_TOP);
    }

    /**
     * The type affects only the join at this level; nested parts are always flattened with
     * STYLE_TITLE_INLINE.
     */
    public CharSequence getText(int type) {

        CharSequence title = this.title;
        CharSequence subtitle = this.subtitle;
        if(titleNotString != null && subtitleNotString != null) {
            return getCharSequence(type, titleNotString.getText(STYLE_TITLE_INLINE), subtitleNotString.getText(STYLE_TITLE_INLINE));
        } else if(titleNotString != null) {
            return getCharSequence(type, titleNotString.getText(STYLE_TITLE_INLINE), subtitle);
        } else if(subtitleNotString != null) {
            return getCharSequence(type, title, subtitleNotString.getText(STYLE_TITLE_INLINE));
        } else {
            return getCharSequence(type, title, subtitle);
        }
    }

    /**
     * For title "Gold" and subtitle "x100" with STYLE_TITLE_ON_TOP, this returns "Gold\nx100".
     * With only one part set, that part is returned; with neither set, it returns null.
     */
    private CharSequence getCharSequence(int type, CharSequence title, CharSequence subtitle) {
        String spacer = "\n";
        if (type == STYLE_TITLE_INLINE) {
            spacer = " ";
        }

        if(title != null && subtitle != null) {
            title = TextUtils.concat(title, spacer, subtitle);
        } else if(title == null) {
            title = subtitle;
        }
        return title;
    }

    public static final int STYLE_TITLE_INLINE = 1;
    public static final int STYLE_TITLE_ON_TOP = 2;

    /**
     * Requires either title or titleNotString to be set. Appending the old title to a new builder
     * keeps its spans, shifted after the prefix.
     */
    public TitleSubtitle prependToTitle(String string) {
        if(title != null){
            title = new SpannableStringBuilder(string).append(title);
        } else {
            titleNotString.prependToTitle(string);
        }
        return this;
    }

    /**
     * Returns "" when neither plain nor nested title exists; a nested title is rendered inline.
     */
    public String getTitleAsString() {
        return title != null ? title.toString() : titleNotString != null ? titleNotString.getText(TitleSubtitle.STYLE_TITLE_INLINE).toString() : "";
    }

    public String getSubtitleAsString() {
        return subtitle != null ? subtitle.toString() : subtitleNotString != null ? subtitleNotString.getText(TitleSubtitle.STYLE_TITLE_INLINE).toString() : "";
    }

    /**
     * Nested parts are cleared on both their halves, whichever flag selected them.
     */
    public TitleSubtitle clearSpans(boolean clearTitle, boolean clearSubtitle) {
        if(clearTitle) {
            if(title != null) {
                title.clearSpans();
            }
            if(titleNotString != null) {
                titleNotString.clearSpans(true, true);
            }
        }
        if(clearSubtitle) {
            if (subtitle != null) {
                subtitle.clearSpans();
            }
            if (subtitleNotString != null) {
                subtitleNotString.clearSpans(true, true);
            }
        }
        return this;
    }
}
