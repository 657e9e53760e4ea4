/*
 * Handles OK in the eye detection dialog. It stores the chosen mode in the shared EyeParams and
 * opens the editor that the static edit mode selects, passing the parameters as the eye_object
 * extra. It then closes the dialog and the hosting activity.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.km.eyecolorchange.model.EyeResources;

class OkClickListener implements View.OnClickListener {
    final EyeDetectionDialog dialog;

    OkClickListener( EyeDetectionDialog dialog){
    	this.dialog = dialog;
    }

	    @Override
	    public void onClick(final View v) {

			// Mode 1 means automatic positioning and 2 manual, matching the radio listeners.
			if (dialog.autoRadio.isChecked()) {
				dialog.eyeObject.setMode(1);

			} else {
				dialog.eyeObject.setMode(2);
			}
			// When editMode matches none of the three cases, no editor starts, but the dialog and
			// activity still close.
			switch(EyeResources.editMode) {
			
			case EYE_COLOR_CHANGE:
				Log.e("Inside", "Eye Color");
				// No image Uri is attached as data here; the editor receives only the eye_object
				// extra.
				Intent goIntent = new Intent(dialog.context,EyeColorChangeActivity.class);
				goIntent.putExtra("eye_object", dialog.eyeObject);
				dialog.context.startActivity(goIntent);
				break;
				
			case FUNNY_EYES:
				Log.e("Inside", "Funny Eyes");
				goIntent = new Intent(dialog.context,FunnyEyesChangeActivity.class);
				goIntent.putExtra("eye_object", dialog.eyeObject);
				dialog.context.startActivity(goIntent);
				break;
				
			case ADD_EMOJI:
				goIntent = new Intent(dialog.context,AddEmojiActivity.class);
				goIntent.putExtra("eye_object", dialog.eyeObject);
				dialog.context.startActivity(goIntent);
				break;
			}
	        dialog.dialog.dismiss();
	        ((Activity) dialog.context).finish();
	    }
    }
