/*
 * Handles Yes in the preview's delete dialog: it deletes the file at the activity's imagePath and
 * then closes the preview.
 */
package com.km.animaleyes.tab;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dexati.adclient.AdManager;

import java.io.File;

class PreviewDeleteListener implements DialogInterface.OnClickListener{

	final AnimatedPreviewActivity activity;

	PreviewDeleteListener(AnimatedPreviewActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File file=new File(activity.imagePath);

		// On success it shows an ad if one is ready, and a toast otherwise; on failure it shows
		// nothing.
		if(file.delete())
		{
			if(AdManager.isAdReady(activity.getApplication())){
				AdManager.showAd();
			}
			else{
				Toast.makeText(activity, "Creation deleted.", Toast.LENGTH_SHORT).show();
			}
		}
		// The preview closes either way; the grid drops the file on TabActivity's next refresh.
		activity.finish();
	}
}
