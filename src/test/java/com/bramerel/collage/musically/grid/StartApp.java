package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import emoji.background.photo.editor.R;

/**
 * The start, run only by name (README): starts MainActivity on the photo given by -Dphoto, opens
 * the screen named by -Dscreen (crop, effects, stickers or text) if any, and saves the screen as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.start(new File(System.getProperty("photo")));
        String screen = System.getProperty("screen", "");
        int[] buttons = {R.id.button_main_crop, R.id.button_main_effects, R.id.button_main_stickers, R.id.button_main_text};
        String[] names = {"crop", "effects", "stickers", "text"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(screen)) {
                activity.findViewById(buttons[i]).performClick();
            }
        }
        AppTestSupport.idle();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
