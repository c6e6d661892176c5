/*
 * Builds the main screen's three action-bar tabs unless the trial has expired; when it has
 * expired, the screen shows only a dialog whose OK button closes the activity. Each tab carries
 * its fragment as its tag, and onTabSelected swaps that fragment into the pager container. The tag
 * is the only link between a tab and its content. onActivityResult handles two requests. A granted
 * screen-capture consent is handed, with its result code and data, to RecordService before the
 * activity finishes. A successful trim makes the Video tab reload its list through mTabVideo.
 */
package ui;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import bll.RecordService;
import bll.Utility;

import info.dodata.screenrecorder.R;

import ui.tab.UITabRecord;
import ui.tab.UITabSettings;
import ui.tab.UITabVideo;

/**
 * The main screen: the Record, Video and Settings tabs in the action bar, behind the trial check.
 * It receives the screen-capture consent and the trim result.
 */
public class UIHome extends Activity implements ActionBar.TabListener
{
	/**
	 * Kept so that a trim result can refresh the Video tab. It stays null when the trial has
	 * expired, because onCreate returns before creating it.
	 */
	private UITabVideo mTabVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);

		if (Utility.IsExpired(this))
		{
			ShowExpiredPrompt();
			// Returning here leaves the action bar with no tabs, so the dialog is the only thing
			// on screen that the user can act on.
			return;
		}

		// RecordService reopens the app on the Video tab when a recording stops.
		boolean isLocatedVideoTab = getIntent().getBooleanExtra("IsLocatedVideoTab", false);
		mTabVideo = new UITabVideo();
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The last argument decides which tab starts selected, and exactly one of Record and Video
		// gets true. Selecting a tab runs onTabSelected, which places that tab's fragment in the
		// pager.
		AddTab(R.string.TabRecord, new UITabRecord(), !isLocatedVideoTab);
		AddTab(R.string.TabVideo, mTabVideo, isLocatedVideoTab);
		AddTab(R.string.TabSettings, new UITabSettings(), false);
	}

	private void AddTab(int textId, Fragment fragment, boolean isSelected)
	{
		ActionBar actionBar = getActionBar();
		actionBar.addTab(actionBar.newTab().setText(textId).setTag(fragment).setTabListener(this), isSelected);
	}

	private void ShowExpiredPrompt()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ExpiredTitle));
		builder.setMessage(getString(R.string.ExpiredWarning));
		builder.setPositiveButton(getString(R.string.BtnOK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft)
	{
		// The fragment comes from the tag set in AddTab, so the same instance is put back each
		// time this tab is selected.
		ft.replace(R.id.pager, (Fragment) tab.getTag());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.MoreFeedback:
			Utility.SendFeedbackByEmail(this);
			return true;

		case R.id.MoreRecommend:
			Utility.RecommendAPP(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == getResources().getInteger(R.integer.ActivityRecordID))
		{
			if (resultCode == RESULT_OK)
			{
				// The consent goes to the service, which records after the app has closed.
				Intent intent = new Intent(this, RecordService.class);
				intent.putExtra("resultCode", resultCode);
				intent.putExtra("dataIntent", data);
				startService(intent);
				finish();
			}
			else
			{
				Toast.makeText(this, R.string.CancelRecordByUser, Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == getResources().getInteger(R.integer.ActivityTrimID) && resultCode == RESULT_OK)
		{
			// The trimmed video is a new file, so the list is read again.
			mTabVideo.onFragmentBecomeVisible();
		}
	}
}
