package ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import bll.Utility;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import info.dodata.screenrecorder.R;

import java.io.FileOutputStream;
import java.io.IOException;

import model.MPublicParFun;

/**
 * Cuts the video named by the extra VideoFullFileName to a range chosen on two seek bars, in
 * milliseconds, and writes the range as a new file in the video folder. The original stays.
 */
public class UITrim extends Activity
{
	private Movie mMovie;
	private SeekBar mSeekBarStart;
	private SeekBar mSeekBarEnd;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trim);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mSeekBarStart = (SeekBar) findViewById(R.id.myRangeSeekBar);
		mSeekBarEnd = (SeekBar) findViewById(R.id.myRangeSeekBarEnd);

		long duration = 0;
		try
		{
			mMovie = MovieCreator.build(getIntent().getStringExtra("VideoFullFileName"));
			for (Track track : mMovie.getTracks())
				duration = Math.max(duration, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
		}
		catch (IOException | NullPointerException e)
		{
			// MovieCreator throws NullPointerException for a file with no movie box, such as a
			// recording that never stopped cleanly; its range stays empty and Crop only warns.
			Utility.LogError(e.getMessage());
		}
		mSeekBarStart.setMax((int) duration);
		mSeekBarEnd.setMax((int) duration);
		mSeekBarEnd.setProgress((int) duration);

		OnSeekBarChangeListener listener = new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				ShowRange();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};
		mSeekBarStart.setOnSeekBarChangeListener(listener);
		mSeekBarEnd.setOnSeekBarChangeListener(listener);
		ShowRange();
		SetButtons();
	}

	private void ShowRange()
	{
		tvTitle.setText(String.format(getString(R.string.CropRange),
				Utility.ConvertMillisecondsToHMmSs(mSeekBarStart.getProgress()),
				Utility.ConvertMillisecondsToHMmSs(mSeekBarEnd.getProgress())));
	}

	private void SetButtons()
	{
		findViewById(R.id.btnCrop).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSeekBarEnd.getProgress() <= mSeekBarStart.getProgress())
				{
					Toast.makeText(UITrim.this, R.string.CropWarning, Toast.LENGTH_SHORT).show();
					return;
				}
				try
				{
					Crop(mSeekBarStart.getProgress() / 1000.0, mSeekBarEnd.getProgress() / 1000.0);
					setResult(RESULT_OK);
					finish();
				}
				catch (IOException e)
				{
					Toast.makeText(UITrim.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		findViewById(R.id.btnReturn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Times are in seconds. The start moves back to the key frame at or before it, so the new
	 * video opens on a whole picture; every track is cut to the same times.
	 */
	private void Crop(double startTime, double endTime) throws IOException
	{
		for (Track track : mMovie.getTracks())
		{
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
				startTime = GetSyncSampleTime(track, startTime);
		}

		Movie result = new Movie();
		for (Track track : mMovie.getTracks())
		{
			long[] durations = track.getSampleDurations();
			double timescale = track.getTrackMetaData().getTimescale();
			long time = 0;
			long startSample = durations.length;
			long endSample = 0;
			for (int i = 0; i < durations.length; i++)
			{
				if (time >= startTime * timescale && startSample == durations.length)
					startSample = i;
				if (time < endTime * timescale)
					endSample = i + 1;
				time += durations[i];
			}
			result.addTrack(new CroppedTrack(track, startSample, endSample));
		}

		Container container = new DefaultMp4Builder().build(result);
		FileOutputStream stream = new FileOutputStream(MPublicParFun.GetNewVideoFullFileName(this));
		try
		{
			container.writeContainer(stream.getChannel());
		}
		finally
		{
			stream.close();
		}
	}

	// The time of the last key frame at or before the given time; sync samples count from 1.
	private double GetSyncSampleTime(Track track, double time)
	{
		long[] durations = track.getSampleDurations();
		long[] syncSamples = track.getSyncSamples();
		double timescale = track.getTrackMetaData().getTimescale();
		long sampleTime = 0;
		long syncTime = 0;
		int next = 0;
		for (int i = 0; i < durations.length && sampleTime <= time * timescale; i++)
		{
			if (next < syncSamples.length && syncSamples[next] == i + 1)
			{
				syncTime = sampleTime;
				next++;
			}
			sampleTime += durations[i];
		}
		return syncTime / timescale;
	}
}
