package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.format.Formatter;

import bll.Utility;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.io.File;
import java.io.IOException;

/**
 * One recorded file in the video folder. Resolution and duration come from the file's own MP4
 * boxes.
 */
public class Video {
    public String fileName;
    private Context mContext;
    private String resolution;
    private long durationMillis;

    public Video(Context mContext, String fileName) {
        this.mContext = mContext;
        this.fileName = fileName;
    }

    public String GetFullFileName() {
        return MPublicParFun.GetVideoFolder(mContext) + fileName;
    }

    /**
     * Null where the host cannot decode the video.
     */
    public Bitmap GetBitmapOfVideo() {
        return ThumbnailUtils.createVideoThumbnail(GetFullFileName(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Width x height of the first track that has a picture; empty when the file cannot be read or,
     * like a recording that never stopped cleanly, has no movie box.
     */
    public String GetResolution() {
        ReadMovieBox();
        return resolution;
    }

    public String GetSize() {
        return Formatter.formatFileSize(mContext, new File(GetFullFileName()).length());
    }

    public String GetDuration() {
        ReadMovieBox();
        return Utility.ConvertMillisecondsToHMmSs(durationMillis);
    }

    /**
     * Reads the resolution and the duration from the file's movie box on the first call; a file
     * without one keeps "" and 0.
     */
    private void ReadMovieBox() {
        if (resolution != null) {
            return;
        }
        resolution = "";
        try (IsoFile isoFile = new IsoFile(GetFullFileName())) {
            MovieBox movieBox = isoFile.getMovieBox();
            if (movieBox != null) {
                MovieHeaderBox movieHeader = movieBox.getMovieHeaderBox();
                durationMillis = movieHeader.getDuration() * 1000 / movieHeader.getTimescale();
                for (TrackBox trackBox : movieBox.getBoxes(TrackBox.class)) {
                    TrackHeaderBox header = trackBox.getTrackHeaderBox();
                    if (header.getWidth() > 0) {
                        resolution = (int) header.getWidth() + "x" + (int) header.getHeight();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Utility.LogError(e.getMessage());
        }
    }
}
