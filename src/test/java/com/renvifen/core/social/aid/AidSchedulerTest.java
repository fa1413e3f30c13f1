package com.renvifen.core.social.aid;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvifen.core.Online;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.LimitedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The aid inbox opening by itself from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AidSchedulerTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        LimitedEvent.clearDebugNow();
        Online.stop();
    }

    @Test
    public void withFacebookTheHomeScreenOpensTheInboxByItselfOnTheThirdSessionOnly() throws Exception {
        AidJobTest.connectedInbox();
        String sessions = "com.renvifen.core.social.aid.aidscheduler.sessionstart";
        LimitedEvent.reset(sessions);
        long start = System.currentTimeMillis();
        List<Integer> shownAt = new ArrayList<>();
        for (int session = 1; session <= 6; session++) {
            // An hour apart, each visit to the home screen starts a session; the scheduler counts it
            // on its own thread, and the next showing of the main menu opens the inbox if it is due.
            LimitedEvent.setDebugNow(new Date(start + TimeUnit.HOURS.toMillis(session)));
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            final int counted = session;
            await(() -> LimitedEvent.getCount(sessions) == counted);
            home.pause().resume().pause();
            for (Intent intent; (intent = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
                if (intent.hasExtra("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom")) {
                    shownAt.add(session);
                }
            }
        }
        // Session 6 is due by count too, but within 24 hours of the last time.
        assertEquals("[3]", shownAt.toString());
    }
}
