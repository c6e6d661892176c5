/*
 * Starts UIHome with false and checks that the free-edition notice is shown while the prompt
 * layout is hidden. Tapping record then swaps which of the two is visible and asks for
 * screen-capture consent with request code 1. The request's target component must match the one in
 * MediaProjectionManager's own consent intent.
 */
package ui.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.widget.TextView;

import info.dodata.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ui.UIHome;
import ui.UIHomeTest;

/**
 * The demo prompt, and the record tap asking for screen-capture consent.
 */
@RunWith(RobolectricTestRunner.class)
public class UITabRecordTest {

    @Test
    public void showsDemoLimitAndRecordTapAsksForConsent() {
        UIHome home = UIHomeTest.start(false);
        TextView demo = home.findViewById(R.id.textViewForUnRegister);
        assertEquals("The free edition records at most 3 minutes a video.", demo.getText().toString());
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutPrompt).getVisibility());

        home.findViewById(R.id.imageViewRecord).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutPrompt).getVisibility());
        assertEquals(View.GONE, demo.getVisibility());
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        MediaProjectionManager manager = (MediaProjectionManager) home.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Only the components are compared, so any extras on either intent do not affect the
        // check.
        assertEquals(manager.createScreenCaptureIntent().getComponent(), request.intent.getComponent());
    }
}
