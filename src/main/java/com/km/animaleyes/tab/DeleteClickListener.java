/*
 * Deletes the image file at the display screen's path when the dialog button is pressed, shows a
 * short toast only if the delete succeeded, and closes the screen either way.
 */
package com.km.animaleyes.tab;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final ImageDisplayScreen screen;
    DeleteClickListener(ImageDisplayScreen imageDisplayScreen) {
        screen = imageDisplayScreen;
    }

    public void onClick(DialogInterface dialog, int which) {

        File file = new File(screen.imagePath);
        boolean success = file.delete();
        if (success) {
            Toast.makeText(screen,
                    "Creation deleted.", Toast.LENGTH_SHORT)
                    .show();

        }
        screen.finish();
    }
}
