/*
 * Checks under Robolectric that the app's resources are wired up: the test application reports the
 * app's package name, a string id resolves to a value, and a layout id inflates to a view.
 */
package com.renvifen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest
{
    @Test
    public void stringAndLayoutResolveThroughR()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.renvifen.yahtzee", context.getPackageName());
        assertNotNull(context.getString(R.string.ok));
        // A null root returns the layout's own top view, unattached to any parent.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_placeholder, null);
        assertNotNull(view);
    }
}
