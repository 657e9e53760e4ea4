/*
 * Runs the emoji editor over a chosen face photo. The image Uri and EyeParams arrive on the
 * launching intent, but the face is loaded only after AddEmojiView calls back through onDone,
 * which also places the first emoji. Taps in the emoji strip come back through onIndexSelected,
 * the two tool buttons switch the view's lock, and onSave hands the view's current bitmap to
 * SaveTask. A ready ad is shown on start and on back, and the view's bitmaps are released in
 * onDestroy.
 */
package com.km.eyecolorchange;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.callback.DoneListener;
import com.km.eyecolorchange.callback.IndexListener;
import com.km.eyecolorchange.image.BottomBarBuilder;
import com.km.eyecolorchange.image.SaveTask;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;
import com.km.eyecolorchange.verticalseekbar.VerticalSeekBar;
import com.km.eyecolorchange.view.AddEmojiView;

public class AddEmojiActivity extends Activity implements IndexListener, DoneListener {

	private Uri imageUri;
	private EyeParams eyeObject;

	AddEmojiView emojiView;
	LinearLayout controlLayout;
	private VerticalSeekBar brushSizeSeekBar;
	private Button switchToManualButton;
	private HorizontalScrollView eyeScrollView;
	private LinearLayout toolsLayout;
	private Button eyeBallButton;

	private Button eraseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_emoji);
		// The intent must carry image data and a serializable "eye_object" extra; without the
		// extra, eyeObject is null and the getMode call below throws.
		imageUri = getIntent().getData();
		emojiView = (AddEmojiView) findViewById(R.id.eyechangerview);
		switchToManualButton = (Button) findViewById(R.id.switchToManualMode);
		brushSizeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrushSize1);
		eyeBallButton = (Button) findViewById(R.id.btn_EyeBall);
		eraseButton = (Button) findViewById(R.id.btn_Erase);
		controlLayout = (LinearLayout) findViewById(R.id.linear_layout_);
		eyeObject = (EyeParams) getIntent().getSerializableExtra("eye_object");
		// The face image is not set anywhere in onCreate; setFaceImage runs only in onDone, after
		// the view uses this listener.
		emojiView.setOnViewInflatedListener(this);
		toolsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		eyeScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrl_for_eye);
		// Progress is set before the listener is attached, so the starting value of 25 out of 100
		// is not reported to EmojiBrushSizeListener.
		brushSizeSeekBar.setProgress(25);
		brushSizeSeekBar.setMax(100);
		brushSizeSeekBar.setOnSeekBarChangeListener(new EmojiBrushSizeListener(this));
		// Mode 1 starts in locked mode with the editing tools hidden and only the
		// switch-to-manual button shown. Any other value opens straight into manual editing.
		if (eyeObject.getMode() == 1) {
			switchToManualButton.setVisibility(View.VISIBLE);
			loadEyeBalls();
			toolsLayout.setVisibility(View.INVISIBLE);
			brushSizeSeekBar.setVisibility(View.INVISIBLE);
			controlLayout.setVisibility(View.INVISIBLE);
			eyeBallButton.setVisibility(View.INVISIBLE);
			eraseButton.setVisibility(View.INVISIBLE);
			emojiView.setLockEnable(true);
		} else {
			loadEyeBalls();
			switchToManualButton.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.VISIBLE);
			brushSizeSeekBar.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			eyeBallButton.setVisibility(View.VISIBLE);
			eraseButton.setVisibility(View.VISIBLE);
			eyeScrollView.setVisibility(View.VISIBLE);
			emojiView.setLockEnable(false);
		}

		if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
		super.onBackPressed();
	}

	private void loadEyeBalls() {
		eyeScrollView.setVisibility(View.VISIBLE);
		LinearLayout eyeballLayout = (LinearLayout) findViewById(R.id.linearLayout_Eye);
		// This activity is passed as the IndexListener, and onIndexSelected looks up the same
		// emojis array, so the strip and the lookup share one array.
		BottomBarBuilder.addTextIcons(AddEmojiActivity.this, eyeballLayout, EyeResources.emojis, this);
	}

	@Override
	public void onDone() {
		// The face goes in first, then emoji 0 as the default until the user picks another.
		emojiView.setFaceImage(eyeObject, imageUri);
		emojiView.setEyeBallImage(EyeResources.emojis[0]);
	}

	@Override
	public void onIndexSelected(int index) {
		// index is used directly against EyeResources.emojis, so it must lie within that array.
		emojiView.setEyeBallImage(EyeResources.emojis[index]);
	}

	public void onClickEyeBall(View view) {
		// The two buttons act as a pair: the tapped one gets the selected background and the other
		// the normal one. The eyeball tool turns the view's lock off.
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		emojiView.setLockEnable(false);
	}

	public void onClickErase(View view) {
		eyeBallButton.setBackgroundResource(R.drawable.btn_eyeballerase_normal);
		// The erase tool turns the lock on, the same state that mode 1 starts in.
		eraseButton.setBackgroundResource(R.drawable.btn_eyeballerase_selected);
		emojiView.setLockEnable(true);
	}

	public void onClickSwitchToManualMode(View view) {
		// Shows the same controls as the non-1 branch of onCreate. The lock flag is left alone, so
		// after a mode-1 start it stays on until a tool button is tapped.
		switchToManualButton.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		brushSizeSeekBar.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		eyeBallButton.setVisibility(View.VISIBLE);
		eraseButton.setVisibility(View.VISIBLE);
		eyeScrollView.setVisibility(View.VISIBLE);
		// switch the view to manual editing
		emojiView.setMode(2);
	}

	public void onSave(View view) {
		// The bitmap is taken at tap time, so later edits are not part of this save.
		SaveTask task = new SaveTask(AddEmojiActivity.this, emojiView.getBitmap());
		task.execute();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are released before super.onDestroy; the check covers a view that was never
		// assigned.
		if (emojiView != null)
			emojiView.recycleBitmaps();

		super.onDestroy();
	}
}
