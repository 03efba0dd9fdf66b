/*
 * Counts forty applies through AppRater, expects showRateUs to answer true on exactly the
 * sixteenth and thirty-second, then checks that a set don't-show-again flag keeps the offer back
 * even when the count reaches sixteen again.
 */
package com.fenlalin.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenlalin.preferences.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** When a successful apply offers the store rating. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void onlyTheSixteenthAndThirtySecondApplyOfferTheStoreUntilDontShowAgain() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> offered = new ArrayList<>();
        for (int apply = 1; apply <= 40; apply++) {
            AppRater.incrementRate(app);
            if (AppRater.showRateUs(app, null)) {
                offered.add(apply);
            }
        }
        assertEquals(List.of(16, 32), offered);

        PrefsManager prefs = new PrefsManager(app);
        // Setting the count to 15 means the next increment lands on 16, a count that offered the
        // store in the loop, so only the flag differs.
        prefs.setPref(AppRater.APPLY_COUNT, 15L);
        prefs.setPref(AppRater.DONTSHOWAGAIN, true);
        AppRater.incrementRate(app);
        assertFalse(AppRater.showRateUs(app, null));
    }
}
