package com.renvifen.core.util;

import java.util.Map;

/**
 * Replaces every prefix + name + suffix in a text by the value the map gives that name. Names the
 * map lacks are left as written.
 */
public abstract class MacroResolver {

    protected abstract Map<String, String> getMap();

    protected abstract String getPrefix();

    protected abstract String getSuffix();

    public String resolve(String content) {
        if (content == null) {
            return null;
        }
        for (Map.Entry<String, String> macro : getMap().entrySet()) {
            content = content.replace(getPrefix() + macro.getKey() + getSuffix(), macro.getValue());
        }
        return content;
    }
}
