/*
 * Drives the trim screen opened from a Video tab row and checks that a chosen range becomes a new
 * file while the source file stays byte-for-byte unchanged. chooseRange builds a UITrim from the
 * intent the home screen sent, sets the start and end seek bars in milliseconds and taps crop. The
 * test first tries a reversed range, which must be refused with a toast and leave the folder at
 * two files, then a valid one-second range. That result is then handed back to UIHome, which must
 * list a third row, and the new file's movie header must report about one second.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import info.dodata.screenrecorder.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * A row's trim writes the chosen range as a new video, which the Video tab then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UITrimTest {

    /**
     * Each call builds a fresh UITrim from the same request intent, so a refused attempt leaves
     * nothing behind for the next one. Progress values are milliseconds: 1000 and 2000 give the
     * title "From 00:00:01 to 00:00:02".
     */
    static UITrim chooseRange(IntentForResult request, int startMillis, int endMillis) {
        UITrim trim = Robolectric.buildActivity(UITrim.class, request.intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.myRangeSeekBar)).setProgress(startMillis);
        ((SeekBar) trim.findViewById(R.id.myRangeSeekBarEnd)).setProgress(endMillis);
        trim.findViewById(R.id.btnCrop).performClick();
        return trim;
    }

    @Test
    public void cropWritesTheRangeAsANewListedVideo() throws Exception {
        String folder = VideoTabTest.copyVideos();
        File original = new File(folder, VideoTabTest.LONG);
        byte[] before = Files.readAllBytes(original.toPath());
        UIHome home = VideoTabTest.openVideoTab();
        ((android.view.ViewGroup) VideoTabTest.row(home, 1).getChildAt(3)).getChildAt(0).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        assertEquals(original.getPath(), request.intent.getStringExtra("VideoFullFileName"));

        UITrim refused = chooseRange(request, 2000, 1000);
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertEquals(2, new File(folder).list().length);

        UITrim trim = chooseRange(request, 1000, 2000);
        assertEquals("From 00:00:01 to 00:00:02", ((TextView) trim.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(trim.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        // The cut must go to a new file, so the source bytes must match the copy read before
        // trimming.
        assertArrayEquals(before, Files.readAllBytes(original.toPath()));

        // Handing RESULT_OK back to UIHome makes it reload the list, and idling the looper runs
        // that reload before rows are counted.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, VideoTabTest.rowCount(home));
        // The new file is found by leaving out the two sample names, so exactly one name should
        // remain.
        String[] names = new File(folder).list((dir, name) -> !name.equals(VideoTabTest.LONG) && !name.equals(VideoTabTest.SHORT));
        assertEquals(1, names.length);
        try (IsoFile cut = new IsoFile(folder + names[0])) {
            MovieHeaderBox header = cut.getMovieBox().getMovieHeaderBox();
            // The duration is divided by the timescale to get seconds, and the 0.9 to 1.2 band
            // leaves some slack around the requested 1000 ms.
            double seconds = (double) header.getDuration() / header.getTimescale();
            assertTrue("duration " + seconds, seconds > 0.9 && seconds < 1.2);
        }
    }
}
