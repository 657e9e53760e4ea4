/*
 * When Done is tapped, passes the pager's current page index to the dialog's listener as the
 * chosen frame, then dismisses the dialog.
 */
package com.km.animaleyes;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
	final FrameChooserDialog owner;

	DoneClickListener(FrameChooserDialog frameChooserDialog) {
		owner = frameChooserDialog;
	}

	public void onClick(View v) {
		owner.listener.onFrameSelected(owner.pager.getCurrentItem());
		owner.dialog.dismiss();
	}
}
