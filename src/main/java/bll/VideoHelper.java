package bll;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import info.dodata.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.MPublicParFun;
import model.Video;

public class VideoHelper {

    public static List<Video> ListVideo(Context mContext) {
        List<Video> mListVideo = new ArrayList<Video>();
        List<String> mListFile = ListVideoFileName(mContext);
        for (String filename : mListFile) {
            Video mVideo = new Video(mContext, filename);
            mListVideo.add(mVideo);
        }
        return mListVideo;
    }

    private static List<String> ListVideoFileName(Context mContext) {
        List<String> mVideoFileName = new ArrayList<String>();
        String folder = MPublicParFun.GetVideoFolder(mContext);
        final String suffix = MPublicParFun.GetVideoFileSuffix(mContext);
        File folderFile = new File(folder);
        // listFiles returns null when the folder is missing or is not a directory, so the check
        // below yields an empty list instead of a crash.
        File[] list = folderFile.listFiles();
        
        if(list!=null){
        
        for (File file : list) {
            if (file.getName().endsWith(suffix)) {
                mVideoFileName.add(file.getName());
            }
        }
        }

        // Names come back in reverse lexicographic order; for example, A1, A3 and A2 give A3, A2,
        // A1.
        Collections.sort(mVideoFileName, Collections.reverseOrder());
        return mVideoFileName;
    }

    public static void Play(Context mContext, Video mVideo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The full path becomes a file URI typed as MP4, so that an app which plays MP4 video can
        // open it.
        Uri data = Uri.parse("file://" + mVideo.GetFullFileName());
        intent.setDataAndType(data, "video/mp4");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, mContext.getString(R.string.defautlNoClient), Toast.LENGTH_SHORT).show();
        }
    }

    public static void DeleteSingle(Video mVideo) {

        // The delete result is dropped, so a file that is already gone or cannot be removed is
        // skipped without notice.
        Utility.DeleteFile(mVideo.GetFullFileName());
    }

    public static void DeleteListVideo(List<Video> mListVideo) {

        // Each video is deleted on its own, and a false result for one does not stop the rest.
        for (Video mVideo : mListVideo) {
            DeleteSingle(mVideo);
        }
    }

    public static void ShareSingleVideo(Context mContext, Video mVideo) {
        Uri uri = Uri.parse("file://" + mVideo.GetFullFileName());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setType("video/mp4");

        intent.putExtra(Intent.EXTRA_TITLE, mContext.getString(R.string.ShareVideoTitle));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.ShareVideoTitle));
        // EXTRA_STREAM carries the file URI, and the chooser lets the user pick the receiving app
        // each time.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // title ,select share the way.
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.defautlClient)));
        } catch (ActivityNotFoundException ex) {
            // no other mode
            Toast.makeText(mContext, mContext.getString(R.string.defautlNoClient), Toast.LENGTH_SHORT).show();
        }
    }

    public static void ShareListVideo(Context mContext, List<Video> mListVideo) {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        Uri uri;

        for (Video mVideo : mListVideo) {
            uri = Uri.parse("file://" + mVideo.GetFullFileName());
            uris.add(uri);
        }
        // SEND_MULTIPLE takes all the URIs in one EXTRA_STREAM list, in the order of mListVideo;
        // an empty list still opens the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_TITLE, mContext.getString(R.string.ShareVideoTitle));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.ShareVideoTitle));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        try {
            // title ,select share the way.
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.defautlClient)));
        } catch (ActivityNotFoundException ex) {
            // no other mode
            Toast.makeText(mContext, mContext.getString(R.string.defautlNoClient), Toast.LENGTH_SHORT).show();
        }
    }

}
