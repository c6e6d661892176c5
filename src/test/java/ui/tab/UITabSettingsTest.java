/*
 * Opens the settings tab at index 2 and checks that each list preference shows its default entry
 * in its title and that the two toggles are check boxes. Picking another DelayTime entry through
 * its dialog must then update both the title and the value stored in shared preferences.
 */
package ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import bll.Utility;

import info.dodata.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ui.UIHome;
import ui.UIHomeTest;

/**
 * The list settings show their chosen entries in their titles.
 */
@RunWith(RobolectricTestRunner.class)
public class UITabSettingsTest {

    @Test
    public void titlesShowDefaultsAndFollowAChoice() {
        UIHome home = UIHomeTest.start(false);
        UIHomeTest.selectTab(home, 2);
        // The settings fragment is found by the pager's container id, which is where the selected
        // tab's fragment is placed.
        PreferenceFragment settings = (PreferenceFragment) home.getFragmentManager().findFragmentById(R.id.pager);
        assertEquals("Delay before recording: 3 seconds", settings.findPreference("DelayTime").getTitle());
        assertEquals("Longest recording: 30 minutes", settings.findPreference("MaxRecordTime").getTitle());
        assertEquals("Quality: Medium (4 Mbps)", settings.findPreference("RecordQuality").getTitle());
        assertTrue(settings.findPreference("IsShowTouch") instanceof CheckBoxPreference);
        assertTrue(settings.findPreference("IsRecordAudio") instanceof CheckBoxPreference);

        // The user opens DelayTime, the first row, and picks its last entry.
        ListView list = home.findViewById(android.R.id.list);
        // Position 0 is DelayTime, so this opens its choice dialog, and the idle lets that dialog
        // show.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 is the fourth entry, whose title reads "10 seconds" and whose stored value is
        // "10".
        shadowOf(dialog).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delay before recording: 10 seconds", settings.findPreference("DelayTime").getTitle());
        // With null as the default, a choice that was never saved fails this check instead of
        // matching a fallback value.
        assertEquals("10", Utility.GetStringSharedPreferences(home, "DelayTime", null));
    }
}
