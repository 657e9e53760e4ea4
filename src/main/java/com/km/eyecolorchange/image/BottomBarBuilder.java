/*
 * Fills a layout with selectable icons: one inflated item for each drawable resource, or one for
 * each string, drawn as a bitmap by renderText. Each ImageView is tagged with its array index, and
 * its click listener passes that tag to the IndexListener, so the callback gets a position in the
 * array that was passed in. The static views list is cleared at the start of each add call and
 * then holds only that call's icons. The layout is never cleared here, so repeated calls keep
 * appending to it.
 */
package com.km.eyecolorchange.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.eyecolorchange.R;
import com.km.eyecolorchange.callback.IndexListener;

import java.util.ArrayList;

public class BottomBarBuilder {

	public static ArrayList<ImageView> views = new ArrayList<ImageView>();

	public static void addShapeIcons(Context context, LinearLayout linearLayout, int[] resIds, IndexListener listener) {
		views.clear();
		for (int i = 0; i < resIds.length; i++) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bottom_bar_for_eye, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.imageShapes);
			imgView.setImageResource(resIds[i]);
			// The view id is the resource id here but the index in addTextIcons; selection uses
			// the tag, not the id.
			imgView.setId(resIds[i]);
			imgView.setTag(i);
			imgView.setOnClickListener(new ShapeClickListener(listener, imgView));
			views.add(imgView);
			linearLayout.addView(view);
		}
	}

	public static void addTextIcons(Context context, LinearLayout linearLayout,final String[] text, IndexListener listener) {
		views.clear();
		for (int i = 0; i < text.length; i++) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bottom_bar_for_eye, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.imageShapes);
			imgView.setImageBitmap(renderText(text[i], 256F));
			imgView.setId(i);
			imgView.setTag(i);
			imgView.setOnClickListener(new TextClickListener(listener, imgView));
			views.add(imgView);
			linearLayout.addView(view);
		}
	}
	
	public static Bitmap renderText(String text, float fontSize)	{
		TextPaint drawPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		drawPaint.setTextSize(fontSize);
		drawPaint.setTextAlign(Paint.Align.LEFT);
		// ascent is negative, so baseline is the distance from the top of the bitmap to the text
		// baseline. Height adds the descent below it, and both sizes are rounded to the nearest
		// pixel.
		float baseline = -drawPaint.ascent();
		float width = drawPaint.measureText(text);
		int imgSize = (int) (width + 0.5f);
		float height = baseline + drawPaint.descent();
		Bitmap emojiBitmap = Bitmap.createBitmap(imgSize, (int) (height + 0.5F),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(emojiBitmap);
		canvas.drawText(text, 0, baseline, drawPaint);

		return emojiBitmap;		
	}		

}
