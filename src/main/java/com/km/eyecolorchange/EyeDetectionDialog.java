/*
 * Builds and immediately shows a dialog for choosing automatic or manual eye positioning. Each
 * control gets a listener that holds this object and works on its package-visible fields. The
 * radio listeners write the mode into the shared EyeParams. OK opens the editor, and both OK and
 * Cancel dismiss the dialog and finish the hosting activity.
 */
package com.km.eyecolorchange;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.km.eyecolorchange.model.EyeParams;

public class EyeDetectionDialog {
	
	public static boolean dialogShown = false;
	public Dialog dialog;
    RadioButton autoRadio;
    RadioButton manualRadio;
    Button okButton;
    Button cancelButton;
    Context context;
    EyeParams eyeObject;
    private boolean eyeColorChange;
    
    public EyeDetectionDialog(Context context, EyeParams eyeObject, boolean eyeColorChange) {
        this.context = context;
        this.eyeObject = eyeObject;
        this.eyeColorChange = eyeColorChange;
        // Creating the object is enough to display the dialog; callers keep no reference to it.
        showDialog();
    }
    
    private void showDialog(){
    	dialog = new Dialog(context);
    	// The title feature has to be requested before setContentView, or Android rejects the
    	// call.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	 
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        dialog.setContentView(R.layout.layout_dialog);
	        // Back press and outside touches cannot close it, so only OK or Cancel ends the
	        // dialog.
	        dialog.setCancelable(false);
	        autoRadio = (RadioButton) dialog.findViewById(R.id.radioButtonAuto);
	        manualRadio = (RadioButton) dialog.findViewById(R.id.radioButtonManual);
	        okButton = (Button) dialog.findViewById(R.id.buttonOk);
	        okButton.setOnClickListener(new OkClickListener(this));
	        cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
	        cancelButton.setOnClickListener(new CancelClickListener(this));
	        autoRadio.setOnClickListener(new AutoModeClickListener(this));
	        manualRadio.setOnClickListener(new ManualModeClickListener(this));
	 
	        dialog.show();
	}
}
