/*
 * Robolectric tests of what the app does when no ad is available. The warm-start splash receives
 * onNoAD and closes without opening another screen. A reward request that fails gives no reward
 * and stores no play time. Declining a reward creates no ad at all. The tests read and write the
 * app's own "CalviTecPreference" preferences directly.
 */
package cn.calvitec.calvitec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import cn.calvitec.calvitec.splash.ScreenSplash2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
    }

    @Test
    public void theWarmStartSplashAsksForAnAdGetsNoneAndCloses() {
        // commit() writes synchronously, so the flag is stored before setup() runs the splash's
        // lifecycle and reads it.
        prefs().edit().putBoolean("isAppFirstGuide", false).commit();
        ScreenSplash2 splash = Robolectric.buildActivity(ScreenSplash2.class).setup().get();
        assertFalse(splash.isFinishing());
        // Advances the main looper's clock by 500 ms and runs the callbacks that fall due, which
        // include the onNoAD report posted from the ad load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The count must be exactly 1, so a duplicate onNoAD report would fail the test as surely
        // as a missing one.
        assertEquals(1, ShadowLog.getLogsForTag("ScreenSplash2").stream().filter(l -> l.msg.equals("onNoAD")).count());
        assertTrue(splash.isFinishing());
        // No next activity means the splash finished without moving on to another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRewardAskedForWithNoAdGivesNoReward() {
        TecentRewardAD reward = new TecentRewardAD(RuntimeEnvironment.getApplication());
        new RewardOkClickListener(reward).onClick(new View(RuntimeEnvironment.getApplication()));
        // Runs the failure callback that the ad load posted to the main looper; without this, the
        // error log and the validity state below would not yet exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reward.rewardAD.isValid());
        // The absence of this key shows that no reward play was recorded as finished.
        assertFalse(prefs().contains("lastRewardPlayOverTime"));
        assertTrue(ShadowLog.getLogsForTag("TecentRewardAD").stream().anyMatch(l -> l.msg.startsWith("激励视频错误")));
    }

    @Test
    public void turningTheRewardDownLoadsNoAd() {
        TecentRewardAD reward = new TecentRewardAD(RuntimeEnvironment.getApplication());
        new RewardDenyClickListener(reward).onClick(new View(RuntimeEnvironment.getApplication()));
        // The deny path never creates the ad object, so the field stays null rather than holding
        // an unloaded ad.
        assertNull(reward.rewardAD);
    }
}
