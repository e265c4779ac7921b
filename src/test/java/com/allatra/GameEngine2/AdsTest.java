/*
 * Robolectric tests that start the Spades activity and check the ad and analytics hooks: the
 * banner's placement and its replacement on rotation, an interstitial loaded during a game and
 * used up by a new game, lifecycle calls reaching the Vungle and Amazon code, analytics hits, and
 * a strategy error written to a file.
 */
package com.allatra.GameEngine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.admob.AmazonBannerAdapter;
import com.allatra.admob.AmazonInterstitial;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.android.spades.SpadesActivity;
import com.allatra.gameengine.R;
import com.allatra.host.Drive;
import com.allatra.host.Host;
import com.amazon.device.ads.AdLayout;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades.SpadesStrategy;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    ActivityController<SpadesActivity> c;
    SpadesActivity a;

    @Before
    public void startAndAcceptEula() {
        c = Host.start();
        a = c.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    ViewGroup banner() {
        return a.findViewById(R.id.bottomBanner);
    }

    boolean shows(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * True when any recorded hit has value in field; "&t" is the hit type and "&ea" the event
     * action in Google Analytics parameter names.
     */
    boolean tracked(String field, String value) {
        for (Map<String, String> hit : EasyTracker.getInstance(a).hits) {
            if (value.equals(hit.get(field))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerSitsUnderTheTableAndARotationAsksForANewOne() throws Exception {
        // The height check ties the table's adHeight to the updateAdSize call that AdMediator
        // posts.
        Drive.until("the banner", () -> banner().getChildCount() == 1 && banner().getChildAt(0) instanceof AdLayout
                && banner().getHeight() > 0 && ((CardTableView) a.mCardView).adHeight == banner().getHeight());
        View first = banner().getChildAt(0);
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(landscape);
        // A different child object shows the banner was requested again, not kept.
        Drive.until("a new banner", () -> banner().getChildCount() == 1 && banner().getChildAt(0) != first);
    }

    @Test
    public void anInterstitialIsPreparedDuringAGameAndShownAtItsEnd() throws Exception {
        a.findViewById(R.id.startGame).performClick();
        // The longer limit allows for the delay before the interstitial is prepared.
        Drive.until("the interstitial, 30 s into the game", 120, () -> a.adHandler.loaded != null);
        // Amazon comes first in the mediation order, so its interstitial is the one loaded.
        assertTrue(a.adHandler.loaded instanceof AmazonInterstitial);
        a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(GameActivity.MENU_NEWGAME));
        // Only showInterstitialAd sets loaded back to null, so null here shows the new game went
        // through it.
        assertNull(a.adHandler.loaded);
        Drive.until("the menu", () -> shows(R.id.mainView) && shows(R.id.local));
    }

    @Test
    public void pauseResumeAndDestroyReachTheAdCode() throws Exception {
        Drive.until("the banner", () -> banner().getChildCount() == 1 && banner().getChildAt(0) == AmazonBannerAdapter.lastAdView);
        c.pause();
        // The paused flag follows AdMediator.onPause and onResume.
        assertTrue(VunglePub.getInstance().paused);
        c.resume();
        assertFalse(VunglePub.getInstance().paused);
        c.pause().stop().destroy();
        // Destroying the activity reaches the banner's destroy, which drops lastAdView.
        assertNull(AmazonBannerAdapter.lastAdView);
    }

    @Test
    public void analyticsHearStartsStopsAndVungleEvents() throws Exception {
        assertTrue(tracked("&t", "activityStart"));
        c.pause().stop();
        assertTrue(tracked("&t", "activityStop"));
        VungleSupport vungle = new VungleSupport();
        // An array so the anonymous listener can set the result.
        final boolean[] failed = new boolean[1];
        vungle.requestInterstitialAd(new CustomEventInterstitialListener() {
            public void onReceivedAd() {
            }

            public void onFailedToReceiveAd() {
                failed[0] = true;
            }

            public void onPresentScreen() {
            }

            public void onDismissScreen() {
            }
        }, a, "vungle", null, null, null);
        // The Vungle request is expected to fail here; showing afterwards must log a failure
        // event.
        Drive.until("the answer", () -> failed[0]);
        vungle.showInterstitial();
        assertTrue(tracked("&ea", "Show Vungle Failed"));
    }

    @Test
    public void anErrorCaughtByTheSpadesStrategyIsKeptOnTheDevice() throws Exception {
        // A model whose rules throw, to force an error inside playCard.
        SpadesGameModel model = new SpadesGameModel() {
            @Override
            public int tricksNeeded(int player) {
                throw new IllegalStateException("a fault in the rules");
            }
        };
        SpadesStrategy strategy = new SpadesStrategy();
        strategy.mId = model.mIds[0] = "me";
        strategy.playCard(model);
        File[] kept = a.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        // Exactly one trace file; it names the method and keeps the exception's message.
        assertEquals(1, kept.length);
        String trace = new String(Files.readAllBytes(kept[0].toPath()), "UTF-8");
        assertTrue(trace, trace.startsWith("SpadesStrategy::playCard") && trace.contains("a fault in the rules"));
    }
}
