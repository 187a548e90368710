/*
 * Shows a photo decoded from the file path in the launching intent and lets four buttons open one
 * editing screen at a time in a full-screen container. Each screen reports back through a
 * callback. Crop, effects and text results replace the photo through setPhoto, sticker picks add
 * views to the sticker layer, and every result then closes the screen. The open screen is kept in
 * one field, so closing, back presses and the effects buttons all act on it. The back key first
 * gives the effects screen a chance to handle it, then closes the open screen, and only with no
 * screen open leaves the activity.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.canvas.StickerView;
import com.bramerel.collage.musically.grid.canvas.TextItem;
import com.bramerel.collage.musically.grid.canvas.TextLibFragment;
import com.bramerel.collage.musically.grid.crop.BitmapLoader;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectHostFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectParams;
import com.bramerel.collage.musically.grid.stickerlibrary.CustomStickerFrameLayout;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

import emoji.background.photo.editor.R;

/**
 * The start: shows the photo whose file path the launching intent carries, with the sticker layer
 * over it, and opens the crop, effects, sticker and text screens, each of which hands its result
 * back here.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Intent extra with the photo's file path; without it the photo stays null.
     */
    public static final String EXTRA_PHOTO_PATH = "photo_path";

    /**
     * Each edit here swaps in a new bitmap rather than drawing into the current one; drawText
     * copies it first.
     */
    Bitmap photo;
    ImageView photoView;
    CustomStickerFrameLayout stickerLayer;
    View screenContainer;
    /**
     * The one open screen, or null; open sets it and closeScreen clears it.
     */
    Fragment screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoView = (ImageView) findViewById(R.id.photo_view);
        stickerLayer = (CustomStickerFrameLayout) findViewById(R.id.sticker_layer);
        screenContainer = findViewById(R.id.screen_container);
        String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        if (path != null) {
            // Sampled down to the display's longer side; the sample-size and height outputs aren't
            // needed, so one-element arrays take them. A file that can't be decoded leaves photo
            // null.
            photo = BitmapLoader.decodeBitmap(path, BitmapLoader.getDisplaySize(this), new int[1], new int[1]);
        }
        photoView.setImageBitmap(photo);
        // One listener serves all four buttons and picks the screen by view id.
        View.OnClickListener buttons = new MainClickListener();
        findViewById(R.id.button_main_crop).setOnClickListener(buttons);
        findViewById(R.id.button_main_effects).setOnClickListener(buttons);
        findViewById(R.id.button_main_stickers).setOnClickListener(buttons);
        findViewById(R.id.button_main_text).setOnClickListener(buttons);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Keeps the field and the shown image in step.
     */
    void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        photoView.setImageBitmap(photo);
    }

    /**
     * The container is made visible before the fragment is added to it.
     */
    void open(Fragment fragment, String tag) {
        screen = fragment;
        screenContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(R.id.screen_container, fragment, tag).commit();
        // Runs the add at once, so the fragment is already attached when openEffects and
        // openStickers call into it right after open returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    void closeScreen() {
        if (screen != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().remove(screen).commitAllowingStateLoss();
        }
        screen = null;
        screenContainer.setVisibility(View.GONE);
    }

    void openCrop() {
        CropFragment crop = new CropFragment();
        crop.setBitmap(photo);
        crop.setCallback(new CropFragment.CropCallback() {
            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // Only right and bottom are clamped to the photo, e.g. right 805 on an 800-wide
                // photo becomes 800, giving a width of 800 - left.
                right = Math.min(right, photo.getWidth());
                bottom = Math.min(bottom, photo.getHeight());
                setPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
                closeScreen();
            }

            @Override
            public void onCancel() {
                closeScreen();
            }
        });
        open(crop, "crop");
    }

    void openEffects() {
        EffectHostFragment host = new EffectHostFragment();
        host.setApplyListener(new EffectHostFragment.ApplyListener() {
            @Override
            public void onCancel() {
                closeScreen();
            }

            @Override
            public void onApply(Bitmap result, EffectParams params) {
                // The effects screen keeps drawing into its own bitmap, so the photo takes a copy.
                setPhoto(result.copy(Bitmap.Config.ARGB_8888, true));
                closeScreen();
            }
        });
        open(host, "effects");
        // The bitmap is handed over after open, once the host is attached; the second argument is
        // null.
        host.setBitmap(photo, null);
    }

    void openStickers() {
        StickerGalleryFragment gallery = new StickerGalleryFragment();
        gallery.setSelectionListener(new StickerGalleryFragment.StickerSelectionListener() {
            @Override
            public void onStickersSelected(StickerData[] stickers) {
                // Each picked sticker becomes its own StickerView on the layer, built from its
                // drawable id.
                for (StickerData sticker : stickers) {
                    stickerLayer.addView(new StickerView(MainActivity.this, new StickerItem(sticker.drawable)));
                }
                closeScreen();
            }

            @Override
            public void onSelectionCleared() {
            }
        });
        open(gallery, "stickers");
        // Tells the gallery how many stickers the layer already holds.
        gallery.setSelectedCount(stickerLayer.getChildCount());
    }

    void openText() {
        TextLibFragment text = new TextLibFragment();
        text.setArguments(new Bundle());
        text.setTextItemListener(new TextLibFragment.TextItemListener() {
            @Override
            public void onTextApplied(TextItem textItem) {
                drawText(textItem);
                closeScreen();
            }
        });
        open(text, "text");
    }

    /**
     * The item's position is on the screen; it lands at the same place relative to the photo, and
     * the text keeps its size relative to the photo's width.
     */
    void drawText(TextItem item) {
        // The photo is left untouched until setPhoto swaps in the finished copy.
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Photo pixels per screen pixel horizontally, e.g. a 1080-wide photo on a 720-wide screen
        // gives 1.5, so x 100 lands at 150.
        float scale = out.getWidth() / (float) metrics.widthPixels;
        Canvas canvas = new Canvas(out);
        // y uses the height ratio instead, e.g. y 200 with a 1920-high photo and a 1280-high
        // screen gives 300.
        canvas.translate(item.x * scale, item.y * out.getHeight() / metrics.heightPixels);
        // After this, drawing is in screen units, so the paint's text size grows by the width
        // ratio on both axes.
        canvas.scale(scale, scale);
        // x is the left of a box as wide as the widest line; the paint's alignment places each line in it.
        String[] lines = item.text.split("\n");
        float box = 0;
        for (String line : lines) {
            box = Math.max(box, item.paint.measureText(line));
        }
        // The anchor's share of the box: 0 for left, 0.5 for centre, 1 for right.
        float align = 0;
        if (item.paint.getTextAlign() == Paint.Align.CENTER) {
            align = 0.5f;
        } else if (item.paint.getTextAlign() == Paint.Align.RIGHT) {
            align = 1;
        }
        // Moves the origin to the anchor, e.g. a 200-wide box with centre alignment puts it at
        // 100, where each centred line is drawn.
        canvas.translate(box * align, 0);
        int background = item.getBackgroundColor();
        for (String line : lines) {
            // getBackgroundColor already applies the opacity, so a transparent swatch or zero
            // opacity draws nothing.
            if (Color.alpha(background) != 0) {
                float width = item.paint.measureText(line);
                Paint.FontMetrics font = item.paint.getFontMetrics();
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor(background);
                // The box is as wide as this line, split around the anchor by align (a 120-wide
                // centred line spans -60 to 60), and runs from ascent above the baseline to
                // descent below it.
                canvas.drawRect(-width * align, font.ascent, width * (1 - align), font.descent, backgroundPaint);
            }
            canvas.drawText(line, 0, 0, item.paint);
            // Each next line's baseline is one font spacing lower.
            canvas.translate(0, item.paint.getFontSpacing());
        }
        setPhoto(out);
    }

    /**
     * The effects screen's buttons name this handler in their layouts; it hands them on.
     */
    public void myClickHandler(View view) {
        // Only the effects screen uses these buttons; on any other screen the click is ignored.
        if (screen instanceof EffectHostFragment) {
            ((EffectHostFragment) screen).myClickHandler(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (screen instanceof EffectHostFragment) {
            // The inner effects fragment sits in the host's child manager under this tag;
            // handleBack returning true means it used the back press.
            EffectFragment effects = (EffectFragment) screen.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effects != null && effects.handleBack()) {
                return;
            }
        }
        if (screen != null) {
            closeScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An id other than the four buttons does nothing.
     */
    class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_main_crop) {
                openCrop();
            } else if (id == R.id.button_main_effects) {
                openEffects();
            } else if (id == R.id.button_main_stickers) {
                openStickers();
            } else if (id == R.id.button_main_text) {
                openText();
            }
        }
    }
}
