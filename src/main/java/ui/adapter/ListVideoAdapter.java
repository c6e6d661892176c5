/*
 * Backs a list of recorded videos. The constructor loads the videos through VideoHelper and pairs
 * each one with an unchecked flag, and getView binds one row per video. Each bind writes the row's
 * position into its controls, fills the thumbnail and the info text from two background tasks, and
 * attaches listeners that look the video up by that position. Checkbox changes, select-all and the
 * single-row delete all update the flag list, which must stay the same length and order as the
 * video list. ListCheckedVideo reads both lists to report the selection.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bll.Utility;
import bll.VideoHelper;

import info.dodata.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import model.Video;

import ui.UITrim;

public class ListVideoAdapter extends BaseAdapter
{
	/**
	 * Must be an Activity for the trim button, which casts it to start a screen for a result.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Video> mListVideo;
	/**
	 * Parallel to mListVideo: the flag at index i says whether the video at index i is checked, so
	 * every add or remove must touch both lists.
	 */
	private List<Boolean> mListCheckedStatus;
	
	public ListVideoAdapter(Context c) 
	{
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListVideo=VideoHelper.ListVideo(mContext);
		
		InitListCheckedStatus();
	}
	
	
	/**
	 * Starts with one false per loaded video, so nothing is selected after construction.
	 */
	private void InitListCheckedStatus()
	{
		mListCheckedStatus = new ArrayList<Boolean>();
		for(int i=0;i<mListVideo.size();i++)
			mListCheckedStatus.add(false);
	}
	
	/**
	 * Changes only the flags; callers must call notifyDataSetChanged so the visible checkboxes
	 * redraw.
	 */
	public void SetCheckedStatus(Boolean isChecked)
	{
		for(int i=0;i<mListCheckedStatus.size();i++)
			mListCheckedStatus.set(i, isChecked);
	}
	
	/**
	 * Walks the flags and collects the video at each true index. For example, flags [false, true,
	 * true] give videos 1 and 2, and an empty list gives an empty result.
	 */
	public List<Video> ListCheckedVideo()
	{
		List<Video> listCheckedVideo=new ArrayList<Video>();
		for(int i=0;i<=mListCheckedStatus.size()-1;i++)
		{
			if(mListCheckedStatus.get(i))
			{
				listCheckedVideo.add(mListVideo.get(i));
			}
		}

		return listCheckedVideo;
	}


	public int getCount() {
		return mListVideo.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{  
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.layout_adapter_video, null);  
			
			IniControls(holder,convertView);
			
			convertView.setTag(holder);  
		} 
		else 
		{  
			holder = (ViewHolder) convertView.getTag();  
		}  
		
		// The position must be stored first because the checkbox listener reads holder.id. If the
		// previous binding's listener fires during setChecked, it then writes the flag back to
		// this same new position instead of an old one.
		SetControlsPosition(holder, position); 
		SetControlsValue(holder,position);
		SetControlsEvent(holder); 
		
		return convertView;  
	} 
	
	private void IniControls(ViewHolder holder,View convertView)
	{
		holder.mCheckBox=(CheckBox)convertView.findViewById(R.id.chSelect); 
		holder.imageViewthumb = (ImageView) convertView.findViewById(R.id.imageViewVideo);
		holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
		
		holder.imageViewTrim = (ImageView) convertView.findViewById(R.id.imageViewTrim);
		holder.imageViewShare = (ImageView) convertView.findViewById(R.id.imageViewShare);
		holder.imageViewInfo = (ImageView) convertView.findViewById(R.id.imageViewInfo);
		holder.imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
	}
	
	// Each control's id carries the list position so click handlers can find their video
	private void SetControlsPosition(ViewHolder holder,int position)
	{
		holder.id=position;
		holder.mCheckBox.setId(position);
		holder.imageViewthumb.setId(position);
		holder.tvInfo.setId(position);
		holder.imageViewTrim.setId(position);
		holder.imageViewShare.setId(position);
		holder.imageViewInfo.setId(position);
		holder.imageViewDelete.setId(position);
	}
	
	private void SetControlsValue(ViewHolder holder,final int position)
	{
		// Restores this row's saved check state, since a recycled checkbox still shows the state
		// of its previous row.
		holder.mCheckBox.setChecked(mListCheckedStatus.get(position));
		// Read here on the UI thread: a delete may shrink the list before the tasks run.
		final Video mVideo = mListVideo.get(position);
		
		
		// Decodes the thumbnail off the UI thread and sets it only when a bitmap comes back;
		// errors from setting it are logged, not thrown.
		class BMPOperation extends AsyncTask<Void, Void, Bitmap>
		{
			
			@Override
			protected Bitmap doInBackground(Void... params) 
			{
				return mVideo.GetBitmapOfVideo();
			}
			
			@Override
			protected void onPreExecute() 
			{                
				
			}
			@Override
			protected void onProgressUpdate(Void... values) 
			{                
				
			}
			
			protected void onPostExecute(Bitmap mBitmap) 
			{
				if (mBitmap!=null) 
				{
					try 
					{
						holder.imageViewthumb.setImageBitmap(mBitmap);
					} 
					catch (Exception e) 
					{
						Utility.LogError(e.getMessage());
					}
				}
			}
		}
		BMPOperation bo=new BMPOperation();
		bo.execute();
		
		
		// Builds four lines off the UI thread: the file name, then resolution, size and duration,
		// each after its title string.
		class InfoOperation extends AsyncTask<Void, Void, String>
		{
			
			@Override
			protected String doInBackground(Void... params) 
			{
				return mVideo.fileName+"\n"+
								mContext.getResources().getString(R.string.TitleResolution)+mVideo.GetResolution()+"\n"+
								mContext.getResources().getString(R.string.TitleSize)+mVideo.GetSize()+"\n"+
								mContext.getResources().getString(R.string.TitleDuration)+mVideo.GetDuration();
			}
			
			@Override
			protected void onPreExecute() 
			{                
				
			}
			@Override
			protected void onProgressUpdate(Void... values) 
			{                
				
			}
			
			protected void onPostExecute(String result) 
			{
				holder.tvInfo.setText(result);
			}
		}
		InfoOperation io=new InfoOperation();
		io.execute();
		
		
	}
	
	/**
	 * Runs on every bind and replaces the listeners left on a recycled row. Each listener finds
	 * its video from the view id or holder.id set by SetControlsPosition.
	 */
	private void SetControlsEvent(ViewHolder holder)
	{
		holder.mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mListCheckedStatus.set(holder.id, isChecked);
			}
		});
		
		holder.imageViewthumb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoHelper.Play(mContext, mListVideo.get(v.getId()));
			}
		});
		
		holder.imageViewTrim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int ID = v.getId();
				// Passes the full file name to the trim screen and uses the ActivityTrimID integer
				// resource as the request code.
				Intent intent=new Intent().setClass(mContext, UITrim.class);
				intent.putExtra("VideoFullFileName", mListVideo.get(ID).GetFullFileName());
				((Activity)mContext).startActivityForResult(intent,mContext.getResources().getInteger(R.integer.ActivityTrimID));
				
			}
		});
		
		holder.imageViewShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				VideoHelper.ShareSingleVideo(mContext, mListVideo.get(v.getId()));
			}
		});
		
		holder.imageViewInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(mContext, 
							   mListVideo.get(v.getId()).GetFullFileName(), 
							   Toast.LENGTH_LONG).show();
			}
		});
		
		holder.imageViewDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Captured at click time, so the confirm handler removes the row that was tapped.
				final int i=v.getId();
				AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
				builder1.setMessage(mContext.getResources().getString(R.string.DeleteVideoPrompt));
				builder1.setTitle(mContext.getResources().getString(R.string.DeleteWarning));
				builder1.setPositiveButton(mContext.getResources().getString(R.string.BtnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// Deletes through VideoHelper, then removes the same index from
								// both lists to keep them parallel. It then refreshes the list so
								// the rows rebind with their new positions.
								VideoHelper.DeleteSingle(mListVideo.get(i));
								mListVideo.remove(i);
								mListCheckedStatus.remove(i);
								notifyDataSetChanged();
						}
					});

				builder1.setNegativeButton(mContext.getResources().getString(R.string.BtnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				AlertDialog dlg1 = builder1.create();
				
				
				dlg1.show();
			}
		});
		
	}
	
}
