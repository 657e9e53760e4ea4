/*
 * Hosts the photo picker screen: it reads orientation, selection mode, min and max counts, header
 * text and done icon from the launching intent, and passes them with its layout views to
 * MultiSelectionController. In single mode a tapped photo comes back at once as a "path" extra; in
 * multi mode the done button returns the list under "arrayImage". Both paths set RESULT_OK and
 * finish. The static resultFlag is reset in onCreate and checked in each onResume.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class GalleryMultiSelectionActivity extends Activity {
    // When set to RESULT_OK, the screen closes itself on the next resume
    public static int resultFlag = 0;
    private MultiSelectionController galleryController;
    private TextView stickerInfoText, photoCounterText;
    private LinearLayout photoLayout;
    private LinearLayout bottomLayout;
    private HListView selectedList;
    private int minCount, maxCount, doneIconRes;
    private String headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LANDSCAPE is also passed to the controller, which then uses three grid columns.
        boolean islandscape = getIntent().getBooleanExtra(GalleryIntentKeys.LANDSCAPE, false);
        if (islandscape)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.gallery_lib_multiselection_activity);

        selectedList = (HListView) findViewById(R.id.hListView1);
        photoLayout = (LinearLayout) findViewById(R.id.layoutGalleryPhoto);
        bottomLayout = (LinearLayout) findViewById(R.id.scollBottom);
        stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        photoCounterText = (TextView) findViewById(R.id.textview_photo_counter);

        // Defaults when extras are absent: single mode, at most 10, at least 1, and the library's
        // done selector; a missing header leaves the hint text empty.
        boolean shouldEnableMultiMode = getIntent().getBooleanExtra(GalleryIntentKeys.MULTI_MODE, false);
        maxCount = getIntent().getIntExtra(GalleryIntentKeys.MAX_COUNT, 10);
        minCount = getIntent().getIntExtra(GalleryIntentKeys.MIN_COUNT, 1);
        headerText = getIntent().getStringExtra(GalleryIntentKeys.HEADER_TEXT);
        stickerInfoText.setText(headerText);

        doneIconRes = getIntent().getIntExtra(GalleryIntentKeys.DONE_ICON_RES, R.drawable.selector_done_btn);

        // The controller queries the media store and preselects an album while it is built, so the
        // views above must be found first.
        galleryController = new MultiSelectionController(this, photoLayout, selectedList, bottomLayout, minCount, maxCount,
            islandscape, doneIconRes);
        galleryController.setMultiMode(shouldEnableMultiMode);
        // In single mode a grid tap returns at once, so the bottom bar holding the done button is
        // hidden.
        if (!shouldEnableMultiMode)
        {
            findViewById(R.id.scollBottom).setVisibility(View.GONE);
        }
        // Cleared here so a RESULT_OK left over from an earlier use does not close this new screen
        // in onResume.
        resultFlag = 0;
        if (AdManager.isReady(getApplication()))
            AdManager.show();
    }

    public void finishWithPath(String path)
    {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Counts of 0 and 1 use the singular string and 2 or more the plural, e.g. 3 gives "3"
     * followed by photos_are_selected.
     */
    public void updateCounter(int count)
    {
        photoCounterText.setText(count <= 1 ? count + getString(R.string.photo_is_selected) : count
            + getString(R.string.photos_are_selected));
    }

    public void finishWithPaths(ArrayList<String> selectedPaths)
    {
        Intent intent = new Intent();
        intent.putExtra("arrayImage", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on every resume, the first included: the controller's checked state is cleared, then
     * the screen closes if another screen set resultFlag to RESULT_OK.
     */
    @Override
    protected void onResume()
    {
        galleryController.clearSelection();
        if (resultFlag == RESULT_OK)
        {
            finish();
        }
        super.onResume();
    }

    public void onClickCloseHint(View v) {
        stickerInfoText.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With an ad ready, Back shows it and finishes without setting a result; otherwise default
        // Back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && AdManager.isReady(getApplication()))
        {
            AdManager.show();
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

    }
}
