package model;

import android.content.Context;
import android.os.Environment;

import bll.Utility;

import info.dodata.screenrecorder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the videos are kept and how they are named, and the interface of the tabs.
 */
public class MPublicParFun {

    /**
     * The VideoFolder folder on external storage, with a trailing separator, created if missing.
     */
    public static String GetVideoFolder(Context mContext) {
        String folder = Environment.getExternalStorageDirectory().getPath() + File.separator
                + mContext.getString(R.string.VideoFolder) + File.separator;
        Utility.CreateFolder(folder);
        return folder;
    }

    public static String GetVideoFileSuffix(Context mContext) {
        return mContext.getString(R.string.VideoFileSuffix);
    }

    /**
     * A new file in the video folder named from the current date and time, so newer videos sort
     * first in the descending list.
     */
    public static String GetNewVideoFullFileName(Context mContext) {
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return GetVideoFolder(mContext) + name + GetVideoFileSuffix(mContext);
    }

    public interface MyFragmentInterface {
        void onFragmentBecomeVisible();
    }
}
