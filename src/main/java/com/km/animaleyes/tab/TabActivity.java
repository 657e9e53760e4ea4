/*
 * Hosts two panels on one screen: LocalPhotoController for saved GIFs and ImageGallery for the
 * other photo set, each in its own RelativeLayout, with two buttons that switch between them.
 * onCreate builds both panels and stores this activity in the static instance, which
 * LocalPhotoController.finishTab uses to close the screen. Each time the screen resumes, onResume
 * rebuilds the local list and reloads the remote panel, for example after a GIF was deleted in the
 * preview. onDestroy empties both image loader caches.
 */
package com.km.animaleyes.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.eyecolorchange.R;

public class TabActivity extends android.app.Activity
{
	private RelativeLayout localLayout;
	private RelativeLayout remoteLayout;
	private LocalPhotoController localPanel;
	private ImageGallery remotePanel;
	/**
	 * Set in onCreate; LocalPhotoController.finishTab finishes the screen through it.
	 */
	public static Activity instance;
	public static boolean isLocalShown = false;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);

		getIntent();
		instance = this;
		localLayout = (RelativeLayout)findViewById(R.id.layout_local_photo);
		remoteLayout = (RelativeLayout)findViewById(R.id.layout_remote_photo);
		localPanel = new LocalPhotoController(this,localLayout);
		remotePanel = new ImageGallery(this, remoteLayout); 

	}

	@Override
	public void onBackPressed ()
	{
		// Back skips super; finishTab closes the activity instead.
		if(localPanel!=null)
			localPanel.finishTab();
	}

	/**
	 * Works as a toggle: pressing it while the local panel shows switches to the remote panel, and
	 * the two button backgrounds swap to match.
	 */
	public void onClickLocalPhoto(View view){
		if(localLayout.isShown()){
			remotePanel.setContainerVisible(true);
			localPanel.setLayoutVisible(false);
			findViewById(R.id.button_local_photo).setBackgroundResource(R.drawable.toggle_animationsaved_normal);
			findViewById(R.id.button_remote_photo).setBackgroundResource(R.drawable.toggle_fullphotos_selected);

		}
		else{
			localPanel.setLayoutVisible(true);
			remotePanel.setContainerVisible(false);
			findViewById(R.id.button_local_photo).setBackgroundResource(R.drawable.toggle_animationsaved_selected);
			findViewById(R.id.button_remote_photo).setBackgroundResource(R.drawable.toggle_fullphotos_normal);

		}
	}

	/**
	 * Mirrors onClickLocalPhoto but keys on whether the remote panel is shown.
	 */
	public void onClickRemotePhoto(View view){
		if(remoteLayout.isShown()){
			remotePanel.setContainerVisible(false);
			localPanel.setLayoutVisible(true);
			findViewById(R.id.button_remote_photo).setBackgroundResource(R.drawable.toggle_fullphotos_normal);
			findViewById(R.id.button_local_photo).setBackgroundResource(R.drawable.toggle_animationsaved_selected);

		}
		else{
			localPanel.setLayoutVisible(false);
			remotePanel.setContainerVisible(true);
			findViewById(R.id.button_remote_photo).setBackgroundResource(R.drawable.toggle_fullphotos_selected);
			findViewById(R.id.button_local_photo).setBackgroundResource(R.drawable.toggle_animationsaved_normal);
		}
	}

	@Override
	protected void onDestroy()
	{
		ImageLoader.getInstance().clearMemoryCache();
		// With the disk cache cleared as well, thumbnails are decoded again from the files on the
		// next visit.
		ImageLoader.getInstance().clearDiskCache();
		super.onDestroy();
	}

	@Override
	protected void onResume ()
	{
		// This also runs on the first resume, right after onCreate, so the constructor's scan is
		// repeated once immediately.
		if(localPanel!=null)
			localPanel.refresh();
		if(remotePanel!=null)
			remotePanel.reload();
		super.onResume ();
	}	
}
