/*
 * Opens the display screen for a tapped grid cell: it records the position on the gallery, then
 * starts ImageDisplayScreen with that item's file path under the "imgPath" extra.
 */
package com.km.animaleyes.tab;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ImageClickListener implements AdapterView.OnItemClickListener
{
    ImageClickListener(ImageGallery imageGallery){
        gallery = imageGallery;
    }
    final ImageGallery gallery;

    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {

        gallery.selectedIndex = position;

        Intent intent = new Intent(gallery.context
                , ImageDisplayScreen.class);
        intent.putExtra("imgPath", gallery.items.get(position).getPath());
        gallery.context.startActivity(intent);

    }
}
