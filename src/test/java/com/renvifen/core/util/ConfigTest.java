/*
 * Initializes Config from a plain Robolectric application and checks the parsed settings. Store
 * and bundle must not be Unknown, the game must be dice, test mode must be on, and every web base
 * URL must point at localhost.
 */
package com.renvifen.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.api.enums.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ConfigTest
{
    @Test
    public void settingsParseIntoTheEnumsAndPointAtTheLocalServer()
    {
        Config.initialize(RuntimeEnvironment.getApplication());

        assertNotEquals(Enums.Store.Unknown, Config.STORE);
        assertNotEquals(Enums.Bundle.Unknown, Config.BUNDLE);
        assertEquals(Enums.Games.DICE, Config.GAME);
        assertTrue(Config.isTestMode());
        // The test users, games and batch bases and the prod users base are all checked, and the
        // failing URL is the assertion message.
        for (String base : new String[]{Config.WITH_BUDDIES_TEST_USERS_BASE, Config.WITH_BUDDIES_TEST_GAMES_BASE,
                Config.WITH_BUDDIES_TEST_BATCH_BASE, Config.WITH_BUDDIES_PROD_USERS_BASE}) {
            assertTrue(base, base.startsWith("http://127.0.0.1:"));
        }
    }
}
