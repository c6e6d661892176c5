/*
 * Copies two sample MP4s and a non-video file into the app's video folder, opens UIHome on its
 * Video tab and drives each row's actions and the bulk buttons, checking the files on disk, row
 * counts, started intents, toasts and dialogs. UITrimTest reuses the static helpers copyVideos,
 * openVideoTab, row and rowCount. openVideoTab makes AsyncTask work run inline and then idles the
 * main looper, so the row facts are filled in before any assertion. One test instead queues that
 * work so it can delete a row before the facts load. Views are reached by child index, so the
 * order given in row's comment must match the row layout.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import info.dodata.screenrecorder.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.MPublicParFun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The list of recorded videos, each row's actions and the bulk actions.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    /**
     * LONG is the three-second 160x120 sample and SHORT the one-second 320x240 one; in the list
     * SHORT is row 0 and LONG row 1.
     */
    static final String LONG = "20260101080000.mp4";
    static final String SHORT = "20260101090000.mp4";
    private String folder;
    private UIHome home;

    /** Puts the test videos in the video folder. */
    public static String copyVideos() throws Exception {
        String folder = MPublicParFun.GetVideoFolder(RuntimeEnvironment.getApplication());
        for (String name : new String[] {LONG, SHORT}) {
            try (InputStream in = VideoTabTest.class.getResourceAsStream("/videos/" + name)) {
                // Files.copy without options throws if a file of that name already exists, so
                // calling this twice on the same folder fails.
                Files.copy(in, new File(folder, name).toPath());
            }
        }
        return folder;
    }

    /** Opens UIHome on the Video tab and lets the rows fill in. */
    public static UIHome openVideoTab() {
        // Running each task on the calling thread makes background loading happen at once; the
        // idle then delivers the results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UIHome home = UIHomeTest.start(true);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A row's views in layout order: check box, thumbnail, text, then trim, share, info and delete. */
    public static ViewGroup row(UIHome home, int position) {
        return (ViewGroup) ((ListView) home.findViewById(R.id.listVideo)).getChildAt(position);
    }

    public static int rowCount(UIHome home) {
        return ((ListView) home.findViewById(R.id.listVideo)).getAdapter().getCount();
    }

    /**
     * The action group's children are, in order, trim, share, info and delete.
     */
    private static ViewGroup actions(UIHome home, int position) {
        return (ViewGroup) row(home, position).getChildAt(3);
    }

    @Before
    public void setUp() throws Exception {
        folder = copyVideos();
        // A non-MP4 file sits in the folder so that the tests can check it never gets a row: the
        // count stays two.
        new File(folder, "notes.txt").createNewFile();
        home = openVideoTab();
    }

    /**
     * Idling after the click runs whatever the dialog handler posted, so the files and rows are
     * settled before the caller asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowEachMp4NewestFirstWithItsFacts() {
        assertEquals(2, rowCount(home));
        // Each row's text is the name, then resolution, size and duration in hh:mm:ss on separate
        // lines.
        assertEquals(SHORT + "\nResolution: 320x240\nSize: 10.57 kB\nDuration: 00:00:01",
                ((TextView) row(home, 0).getChildAt(2)).getText().toString());
        assertEquals(LONG + "\nResolution: 160x120\nSize: 26.92 kB\nDuration: 00:00:03",
                ((TextView) row(home, 1).getChildAt(2)).getText().toString());

        new File(folder, LONG).delete();
        new File(folder, SHORT).delete();
        // With both files gone, reopening the tab must give an empty list rather than fail.
        assertEquals(0, rowCount(openVideoTab()));
    }

    @Test
    public void rowActionsPlayShareInformAndDelete() {
        // Tapping the thumbnail plays the video through a file URI built from the folder and the
        // name.
        row(home, 1).getChildAt(1).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.parse("file://" + folder + LONG), play.getData());

        actions(home, 1).getChildAt(1).performClick();
        // Sharing goes through a chooser, so the actual send intent is carried in EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + folder + LONG), share.getParcelableExtra(Intent.EXTRA_STREAM));

        actions(home, 1).getChildAt(2).performClick();
        assertEquals(folder + LONG, ShadowToast.getTextOfLatestToast());

        actions(home, 1).getChildAt(3).performClick();
        assertEquals("Delete this video?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Cancelling must keep both the file and its row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, LONG).exists());
        assertEquals(2, rowCount(home));

        actions(home, 1).getChildAt(3).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, LONG).exists());
        assertTrue(new File(folder, SHORT).exists());
        assertEquals(1, rowCount(home));

        // With activity checking on, Robolectric fails startActivity when nothing resolves the
        // intent, which brings out the app's "No app can do this." toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(home, 0).getChildAt(1).performClick();
        assertEquals("No app can do this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingARowBeforeTheRowsHaveLoadedKeepsTheirFactsRight() {
        // Tasks are queued instead of run, so row 0 (SHORT) is deleted while no row has loaded its
        // facts yet.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        home = UIHomeTest.start(true);
        actions(home, 0).getChildAt(3).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The queue is copied before running, because a task that queues more work would otherwise
        // change the list while it is being walked.
        new ArrayList<>(queued).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rowCount(home));
        // The one remaining row must show LONG's facts, so results must land on the right row even
        // after positions shift.
        assertTrue(((TextView) row(home, 0).getChildAt(2)).getText().toString().startsWith(LONG + "\n"));
    }

    @Test
    public void aRecordingWithoutItsMovieBoxListsWithNoFactsAndCannotBeTrimmed() throws Exception {
        // Keeping only the first 10000 bytes of LONG gives a recording without its movie box;
        // under its new name it is listed as row 0.
        byte[] start = Arrays.copyOf(Files.readAllBytes(new File(folder, LONG).toPath()), 10000);
        Files.write(new File(folder, "20260101100000.mp4").toPath(), start);
        home = openVideoTab();
        // With no movie box the resolution is blank and the duration reads zero, but the size
        // still comes from the file.
        assertEquals("20260101100000.mp4\nResolution: \nSize: 10.00 kB\nDuration: 00:00:00",
                ((TextView) row(home, 0).getChildAt(2)).getText().toString());

        actions(home, 0).getChildAt(0).performClick();
        UITrimTest.chooseRange(shadowOf(home).getNextStartedActivityForResult(), 0, 0);
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        // The refused trim adds no file, so the four files stay: the two samples, notes.txt and
        // the cut-down recording.
        assertEquals(4, new File(folder).list().length);
    }

    @Test
    public void selectAllThenDeleteRemovesEveryVideo() {
        home.findViewById(R.id.btnSelecteAll).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly through its shadow, as if the Select All item
        // had been tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.SelectAll));
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, LONG).exists());
        assertFalse(new File(folder, SHORT).exists());
        assertEquals(0, rowCount(home));
    }

    @Test
    public void shareSendsTheCheckedVideos() {
        row(home, 0).getChildAt(0).performClick();
        row(home, 1).getChildAt(0).performClick();
        home.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file://" + folder + SHORT), streams.get(0));
        // The shared streams follow row order, so SHORT comes before LONG.
        assertEquals(Uri.parse("file://" + folder + LONG), streams.get(1));
    }

    @Test
    public void deleteOrShareWithNothingCheckedWarns() {
        home.findViewById(R.id.btnDelete).performClick();
        assertEquals("Nothing selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // With nothing checked, confirming only closes the warning: no row or file is removed.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rowCount(home));
        assertTrue(new File(folder, LONG).exists());

        // Resetting clears the earlier dialog, so the next lookup can only find one opened by the
        // share tap.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.btnShare).performClick();
        assertEquals("Nothing selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No intent must start when nothing is checked.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
