package com.renvifen.core.purchasing.api;

import android.text.style.CharacterStyle;

/**
 * The styles TitleSubtitle.applySpan puts on a title and a subtitle. getTitle and getSubtitle hold
 * the styles for a nested TitleSubtitle; built from two styles, there are none.
 */
public class TitleSubtitleStyle {
    private final CharacterStyle titleStyle;
    private final CharacterStyle subtitleStyle;
    private TitleSubtitleStyle title;
    private TitleSubtitleStyle subtitle;

    public TitleSubtitleStyle(CharacterStyle titleStyle, CharacterStyle subtitleStyle) {
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
    }

    public CharacterStyle getTitleStyle() {
        return titleStyle;
    }

    public CharacterStyle getSubtitleStyle() {
        return subtitleStyle;
    }

    public TitleSubtitleStyle getTitle() {
        return title;
    }

    public TitleSubtitleStyle getSubtitle() {
        return subtitle;
    }
}
