/*
 * Shows the video tab: a list backed by ListVideoAdapter, plus close, select-all, delete and share
 * buttons that act on the checked rows. Delete and share first ask the adapter for the checked
 * videos and show a notice when none are checked. After a confirmed bulk delete, and each time the
 * tab becomes visible, SetImageList builds a fresh adapter, which reloads the videos and clears
 * every check.
 */
package ui.tab;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import bll.Utility;
import bll.VideoHelper;

import com.google.android.gms.ads.AdView;

import info.dodata.screenrecorder.R;

import java.util.List;

import model.MPublicParFun;
import model.Video;

import ui.adapter.ListVideoAdapter;

public class UITabVideo extends Fragment implements MPublicParFun.MyFragmentInterface
{
	private Context mContext;
	private View mView;
	/**
	 * Replaced by each SetImageList call, so checks do not survive a reload.
	 */
	private ListVideoAdapter mListVideoAdapter;	
	
	private AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.layout_tab_video, container, false);
		mContext = mView.getContext();
		
		adView=(AdView)mView.findViewById(R.id.adView);
		Utility.SetAD(adView);
		
		SetImageList();
		SetButtons();
		return mView;
	}

	/**
	 * Creating a new adapter rather than refreshing the old one is what reloads the list from
	 * VideoHelper and resets the selection.
	 */
	private void SetImageList()
	{
		ListView lv = (ListView) mView.findViewById(R.id.listVideo);
		mListVideoAdapter= new ListVideoAdapter(mContext);
		lv.setAdapter(mListVideoAdapter);
	}

	
	private void SetButtons()
	{
		mView.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();
			}
		});
		
		mView.findViewById(R.id.btnSelecteAll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				ShowSelectAllPopup(v);
			}
		});
		
		mView.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				List<Video> listCheckedVideo=mListVideoAdapter.ListCheckedVideo();
				// Opens the confirm dialog only when at least one video is checked.
				if(listCheckedVideo.size()>0)
				{
					PromptBeforeDelete();
				}
				else
				{
					PromtpNoSelect();
				}
			}
		});
		
		mView.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				List<Video> listCheckedVideo=mListVideoAdapter.ListCheckedVideo();
				if(listCheckedVideo.size()>0)
				{
					// Shares all checked videos together in one call.
					VideoHelper.ShareListVideo(mContext, listCheckedVideo);
				}
				else
				{
					PromtpNoSelect();
				}
			}
		});
		
	}
	
	
	private void PromtpNoSelect()
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
	    builder1.setMessage(mContext.getResources().getString(R.string.SelectContent));
	    builder1.setTitle(mContext.getResources().getString(R.string.SelectWarning));
	    builder1.setPositiveButton(mContext.getResources().getString(R.string.BtnOK),
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });  
	    
	    AlertDialog dlg1 = builder1.create();
	    dlg1.show();
	}
	
	
	private void PromptBeforeDelete()
	{
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
	    builder1.setMessage(getString(R.string.DeleteCheckedVideosPrompt));
	    builder1.setTitle(getString(R.string.DeleteWarning));
	    builder1.setPositiveButton(getString(R.string.BtnOK),
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
		            	// Reads the checked videos when OK is pressed and deletes them. It then
		            	// rebuilds the adapter so the deleted rows disappear.
		            	List<Video> listCheckedVideo=mListVideoAdapter.ListCheckedVideo();
						VideoHelper.DeleteListVideo(listCheckedVideo);
						SetImageList();
	            }
	        });

	    builder1.setNegativeButton(getString(R.string.BtnCancel),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });
	        
	    AlertDialog dlg1 = builder1.create();
	    dlg1.show();
	}
	
	/**
	 * Anchors a popup built from menu_select to the tapped button; item taps go to
	 * HandleSelectAllMenu.
	 */
	public void ShowSelectAllPopup(View v) 
	{
	    PopupMenu popup = new PopupMenu(mContext, v);
	
	    popup.inflate(R.menu.menu_select);
	    popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
	
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return HandleSelectAllMenu(item);
			}
	    });
	
	    popup.show();
	}
	
	
	/**
	 * Returns true for the two known items so the menu counts them as handled, and false for
	 * anything else. Each known item sets every flag and then calls notifyDataSetChanged, since
	 * SetCheckedStatus alone does not redraw the rows.
	 */
	private boolean HandleSelectAllMenu(MenuItem item)
	{
		boolean isDone=true;
		switch (item.getItemId()) {
		case R.id.SelectAll:
			mListVideoAdapter.SetCheckedStatus(true);
			mListVideoAdapter.notifyDataSetChanged();
			break;

		case R.id.UnSelectAll:
			mListVideoAdapter.SetCheckedStatus(false);
			mListVideoAdapter.notifyDataSetChanged();
			break;

		default:
			isDone=false;
			break;
		}
		return isDone;
	}


	/**
	 * Rebuilds the adapter each time the tab is shown, reloading the videos from VideoHelper and
	 * dropping any checks.
	 */
	@Override
	public void onFragmentBecomeVisible() {
		SetImageList();
	}
}
