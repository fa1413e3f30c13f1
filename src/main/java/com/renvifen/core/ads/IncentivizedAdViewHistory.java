/*
 * Keeps the timestamps of incentivized ad views as a list persisted in application storage under
 * TAG. getHistory loads the stored list or starts an empty one. getCount drops entries older than
 * 24 hours, saves, and returns how many remain, which AdManager compares with its daily limit.
 * recordIncentivizedVideoViewed appends the current time and saves.
 */
package com.renvifen.core.ads;

import com.renvifen.core.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class IncentivizedAdViewHistory extends ArrayList<Date> {
    private static final String TAG = IncentivizedAdViewHistory.class.getCanonicalName();
    private static long duration = TimeUnit.HOURS.toMillis(24);


    public static IncentivizedAdViewHistory getHistory() {
        IncentivizedAdViewHistory adViewHistory = Application.getStorage().get(TAG, IncentivizedAdViewHistory.class);
        if (adViewHistory == null) {
            // A fresh history is not stored until getCount or recordIncentivizedVideoViewed saves
            // it.
            adViewHistory = new IncentivizedAdViewHistory();
        }
        return adViewHistory;
    }

    public int getCount() {
        Date cutoff = new Date(new Date().getTime() - duration);

        boolean startSaveing = false;
        int count = 0;

        List<Date> removed = new ArrayList<>();

        for (Date d : this) {

            // This assumes entries are in chronological order, as recordIncentivizedVideoViewed
            // appends them. After the first entry inside the window, every later entry is counted
            // without a check. At 12:00, entries from yesterday at 10:00 and today at 09:00 give a
            // count of 1, and the older entry is removed.
            if (startSaveing || d.after(cutoff)) {
                startSaveing = true;
                count++;
            } else {
                removed.add(d);
            }
        }
        // Removal happens after the loop, because removing during the for-each would throw
        // ConcurrentModificationException. The pruned list is then saved.
        removeAll(removed);
        save();
        return count;
    }

    public void recordIncentivizedVideoViewed() {
        add(new Date());
        save();
    }

    public void save() {
        Application.getStorage().put(TAG, this);
    }



}
