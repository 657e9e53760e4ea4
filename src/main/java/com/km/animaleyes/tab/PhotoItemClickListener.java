/*
 * Opens AnimatedPreviewActivity for a tapped grid cell, passing that cell's file path as
 * "animatedUrl". It relies on the adapter position matching the index in the controller's photos
 * list, which holds because the adapter wraps that list.
 */
package com.km.animaleyes.tab;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {

	final LocalPhotoController pController;

	PhotoItemClickListener(LocalPhotoController pController)
	{
		this.pController=pController;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		pController.position=position;
		Intent intent=new Intent(pController.context,AnimatedPreviewActivity.class);
		intent.putExtra("animatedUrl", pController.photos.get(position).getPath());
		pController.context.startActivity(intent);
	}
}
