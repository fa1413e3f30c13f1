/*
 * Close handler that keeps every inherited LinkAction default.
 */
package com.renvifen.core.util.dispatch;

import java.util.Map;

public class CloseLink extends LinkAction {

    public CloseLink(Action action, Map<String, String> params) {
        super(action, params);
    }

}
