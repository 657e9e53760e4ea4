/*
 * Draws each launcher activity found in the app's manifest to a PNG file and returns the files.
 * Its own start test prints them, and other tests inspect the drawn screens.
 */
package com.km.eyecolorchange.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: each MAIN/LAUNCHER activity of the manifest is started under Robolectric,
 * laid out at phone size and written as a screenshot to target/screenshots/NAME.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        for (File shot : startLaunchers()) {
            System.out.println("Screenshot: " + shot);
        }
    }

    public static List<File> startLaunchers() throws Exception {
        // setPackage keeps the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<File> shots = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setup() takes the activity through create, start and resume, so its views exist
            // before drawing.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            View root = activity.getWindow().getDecorView();
            // At xhdpi's 2x density, the configured 360x640 dp screen gives 720x1280 pixels.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // The decor view is measured exactly to the screen and laid out before drawing;
            // without this step it has zero size and the bitmap stays blank.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the file is named
            // after the activity's simple class name.
            File shot = new File("target/screenshots", type.getSimpleName() + ".png");
            shot.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shots.add(shot);
        }
        return shots;
    }
}
