/*
 * Routes hook-point calls and back presses to the single current flow held in static state, and
 * falls back to the default action when no flow is set.
 */
package com.renvifen.core.flow;

import android.app.Activity;

import com.renvifen.core.shared.BaseActivity;

public final class FlowManager
{
    private static final String TAG = FlowManager.class.getSimpleName();

    public static final String FLOW_STATE_CHANGE_EVENT = TAG + ".FLOW_STATE_CHANGE_EVENT";
    public static final String FLOW_INTENT_ACTION = TAG + ".action";

    private static Flow currentFlow = null;

    private FlowManager()
    {
    }

    /**
     * Without a flow, runs instead and returns true, or returns false when instead is null; with a
     * flow, the flow's own execute result is returned.
     */
    public static boolean execute(Flow.InjectionPoint injectionPoint, Runnable instead, Activity activity)
    {
        boolean result = false;
        if (currentFlow == null)
        {
            if (instead != null)
            {
                instead.run();
                result = true;
            }
        }
        else
        {
            result = currentFlow.execute(injectionPoint, instead, activity);
        }
        return result;
    }

    public static boolean onBackPressed(BaseActivity activity)
    {
        boolean result = false;
        // With no flow this returns false.
        if (currentFlow != null)
        {
            result = currentFlow.onBackPressed(activity);
        }
        return result;
    }

    public static boolean isFlowRunning()
    {
        return currentFlow != null;
    }
}
