/*
 * Builds and shows a dialog from its constructor, with a pager over the animal frames that opens
 * at the saved frame index. Done reports the visible page to the listener and closes the dialog.
 */
package com.km.animaleyes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;

import com.km.animaleyes.adapter.FrameAdapter;
import com.km.animaleyes.listener.FrameSelectionListener;
import com.km.animaleyes.model.AnimalFrames;
import com.km.animaleyes.util.FramePreferences;
import com.km.eyecolorchange.R;
import com.km.viewpagerindicator.CirclePageIndicator;

public class FrameChooserDialog {

	private Context context;
	public Dialog dialog;
	ViewPager pager;
	private CirclePageIndicator indicator;
	FrameSelectionListener listener;

	public FrameChooserDialog(Context context, FrameSelectionListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		buildDialog();
	}

	private void buildDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(R.layout.layout_dialog_frames);
		// Back closes the dialog without any frame reaching the listener.
		dialog.setCancelable(true);
		pager = (ViewPager) dialog.findViewById(R.id.pager);
		FrameAdapter adapter = new FrameAdapter(context,
				AnimalFrames.FRAMES);
		pager.setAdapter(adapter);
		// Opening at the stored index means tapping Done without swiping keeps the current frame.
		pager.setCurrentItem(FramePreferences.getFrameIndex(context));
		indicator = (CirclePageIndicator) dialog
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		ImageView done = (ImageView) dialog
				.findViewById(R.id.buttonBackgroundDone);
		done.setOnClickListener(new DoneClickListener(this));
		// The dialog is shown at once, so callers only need to construct this object.
		dialog.show();
	}
}
