/*
 * Checks UIHome through Robolectric. It covers the tab set and the fragment that fills the pager,
 * the ad view depending on registration, the expired-trial dialog, the options-menu intents, and
 * the Close button on each tab. start and selectTab are shared with RecordServiceTest, and both
 * idle the main looper so that fragment transactions and posted work have run before the
 * assertions.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import bll.Utility;

import info.dodata.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ui.tab.UITabRecord;
import ui.tab.UITabSettings;
import ui.tab.UITabVideo;

/**
 * The start, the options menu and each tab's Close.
 */
@RunWith(RobolectricTestRunner.class)
public class UIHomeTest {

    /**
     * IsLocatedVideoTab is the extra that RecordService sets when it reopens the app; true opens
     * the activity on the Video tab.
     */
    public static UIHome start(boolean isLocatedVideoTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIHome.class)
                .putExtra("IsLocatedVideoTab", isLocatedVideoTab);
        UIHome home = Robolectric.buildActivity(UIHome.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static void selectTab(UIHome home, int index) {
        ActionBar bar = home.getActionBar();
        bar.selectTab(bar.getTabAt(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThreeTabsOnRecordOrOnVideoWhenAsked() {
        UIHome home = start(false);
        ActionBar bar = home.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Record", bar.getTabAt(0).getText());
        assertEquals("Video", bar.getTabAt(1).getText());
        assertEquals("Settings", bar.getTabAt(2).getText());
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.pager) instanceof UITabRecord);
        // adView sits in the home layout outside the pager, so its visibility does not depend on
        // the tab. The next test shows that registration hides it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        UIHome onVideo = start(true);
        assertEquals(1, onVideo.getActionBar().getSelectedNavigationIndex());
        assertTrue(onVideo.getFragmentManager().findFragmentById(R.id.pager) instanceof UITabVideo);
        selectTab(onVideo, 2);
        assertTrue(onVideo.getFragmentManager().findFragmentById(R.id.pager) instanceof UITabSettings);
    }

    @Test
    public void registeredUserSeesNoAd() {
        Utility.SetIsRegisteredAsTrue(RuntimeEnvironment.getApplication());
        UIHome home = start(false);
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void expiredTrialWarnsAndOkClosesTheApp() {
        // The trial end is stored under ExpiredDate1.0 as epoch milliseconds. Setting it one
        // second in the past sends onCreate down the expired branch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("ExpiredDate1.0", System.currentTimeMillis() - 1000).commit();
        UIHome home = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Trial ended", shadowOf(dialog).getTitle());
        assertEquals(home.getString(R.string.ExpiredWarning), shadowOf(dialog).getMessage());
        // There are no tabs and no finish yet: onCreate returned before adding tabs, and only the
        // OK button calls finish.
        assertEquals(0, home.getActionBar().getTabCount());
        assertFalse(home.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuSendsFeedbackAndRecommendsTheApp() {
        UIHome home = start(false);
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertEquals("Feedback", menu.findItem(R.id.MoreFeedback).getTitle());
        assertEquals("Recommend", menu.findItem(R.id.MoreRecommend).getTitle());

        // clickMenuItem goes through onOptionsItemSelected. Feedback starts a SENDTO mail intent,
        // and Recommend wraps a share intent in a chooser.
        assertTrue(shadowOf(home).clickMenuItem(R.id.MoreFeedback));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@dodata.info", mail.getDataString());

        assertTrue(shadowOf(home).clickMenuItem(R.id.MoreRecommend));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.ShareContent), share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, the shadow refuses intents that no activity resolves, and the
        // test expects a toast rather than an exception.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(home).clickMenuItem(R.id.MoreFeedback));
        assertEquals("No app can do this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabsCloseButtonClosesTheApp() {
        // A fresh UIHome is started each round because a finished activity cannot be reused.
        // btnClose is looked up after the tab swap, so the lookup finds the button in that tab's
        // fragment.
        for (int tab = 0; tab < 3; tab++) {
            UIHome home = start(false);
            selectTab(home, tab);
            home.findViewById(R.id.btnClose).performClick();
            assertTrue("tab " + tab, home.isFinishing());
        }
    }
}
