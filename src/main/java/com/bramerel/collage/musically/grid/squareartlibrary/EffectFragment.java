/*
 * Edits a photo through a fixed chain of steps: a colour filter chosen by index, slider
 * adjustments, an optional blur, an overlay, a texture, a border and an optional tilt-shift pass.
 * Selections in four EffectAdapter lists and the seek bar write into the shared EffectParams
 * object params. startRender then runs a RenderTask, which repaints sourceBitmap into workBitmap,
 * applies the steps in applyAll and passes workBitmap to the ResultListener. savedParams keeps a
 * snapshot taken when a tool button is pressed, and cancel and back restore it through
 * applyIfChanged. setSourceBitmap and setResultListener have to be called before a render, and
 * onActivityCreated builds the paints, adapters and views that the other methods rely on.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectHostFragment.ChangeListener;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectHostFragment.StateListener;
import com.bramerel.collage.musically.grid.task.BackgroundTask;
import com.bramerel.collage.musically.grid.tiltshift.CurveData;
import com.bramerel.collage.musically.grid.tiltshift.TiltShiftFragment;
import com.bramerel.collage.musically.grid.tiltshift.TiltShiftRenderer;

import emoji.background.photo.editor.R;

/**
 * A Fragment that owns the editing state: params is the live setting set, and workBitmap is the
 * rendered result that is reused from one render to the next.
 */
public class EffectFragment extends Fragment {
    /**
     * When this is set, the onCreate of every new instance calls EffectConstants.releaseResources
     * with its activity before anything else happens.
     */
    static boolean releaseFilters;
    /**
     * These are static so that the static applyEffectByIndex can reach them; they stay null until
     * initPaints runs.
     */
    public static Paint sepiaPaint;
    public static Paint desaturatePaint;
    /**
     * When non-null, this listener replaces BorderLimitListener in setupAdapters, receives the
     * restored border index in applyIfChanged, and stops applyAll from drawing the border.
     */
    EffectAdapter.LimitListener lookoutLimitListener = null;
    Context context;
    int selectedIndex = 0;
    /**
     * Set to true in onPreExecute, and set back to false in onPostExecute or when doInBackground
     * finds the fragment detached.
     */
    boolean rendering = false;
    SeekBar seekBar;
    TextView seekHint;
    LinearLayout.LayoutParams hintLayoutParams;
    /**
     * Writes every slider move into params, choosing the field by params.adjustMode.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    /**
     * Stays null until onActivityCreated, which takes it from the saved state, then from the
     * arguments, and otherwise creates a fresh one.
     */
    public EffectParams params;
    /**
     * Holds the snapshot that applyIfChanged restores; onButtonClicked and discardPanel copy
     * params into it.
     */
    EffectParams savedParams = new EffectParams();
    EffectAdapter textureAdapter;
    EffectAdapter borderAdapter;
    EffectAdapter overlayAdapter;
    EffectAdapter filterAdapter;
    ResultListener resultListener;
    public ProgressDialog progressDialog;
    BlurHelper blurHelper;
    StateListener stateListener;
    /**
     * Gives the length of autoParams: the four statistics that measureParams fills in.
     */
    int paramCount = 4;
    ViewFlipper controlFlipper;
    TextView label;
    /**
     * Indexed by panel number from 0 to 13 and filled lazily by updateLabel; slot 5 holds the
     * temperature button and slot 6 the contrast button.
     */
    Button[] controlButtons;
    Activity activity;
    TiltShiftFragment tiltShiftFragment;
    ChangeListener changeListener;
    EffectConstants.SaveListener saveListener;
    EffectConstants.ModeListener modeListener;
    EffectConstants.PurchaseListener purchaseListener;
    Rect textBounds = new Rect();
    /**
     * The panel that onActivityCreated opens; setCurrentTab changes it.
     */
    int currentTab = 0;
    /**
     * A blurred version of the source used by tilt-shift, built by prepareBlur and dropped by
     * releaseBlur.
     */
    Bitmap blurBitmap;
    /**
     * A mutable ARGB_8888 bitmap that each render repaints from the source and then hands to
     * resultListener; setSourceBitmap sets it to null so the next render allocates it at the new
     * size.
     */
    Bitmap workBitmap;
    /**
     * The most recent task; startRender starts another one only when this one is not RUNNING.
     */
    RenderTask renderTask;
    int thumbSize;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * The unedited input; each render and each tilt-shift opening first paints it into workBitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * Child 1 shows the tool row and child 0 shows the open panel.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * Read in onCreateView, so it only takes effect when set before the view is created.
     */
    private boolean showNavigation;
    View autoButton;
    /**
     * Stays true until the end of onActivityCreated, so that showPanel does not report the first
     * panel to changeListener.
     */
    private boolean initializing = true;
    /**
     * Passed to all four adapters when they are built.
     */
    private int maxProgress = 1000;
    /**
     * Caches the statistics from measureParams; autoSetParameters reuses them as long as every
     * entry is positive.
     */
    float[] autoParams;
    /**
     * loadOverlayBitmap compares these two values to decide whether an overlay needs rotating.
     */
    int sourceWidth;
    int sourceHeight;
    /**
     * Handles filter indices of 34 and above; applyAll creates it if it is still null.
     */
    LightFilterHelper lightFilter;
    
    // Vintage: warm and faded.
    private static void applyEffect2(final Bitmap bitmap) {
        // Each row gives the new R, G or B as weights of R, G, B, A plus an offset. White
        // (255,255,255) becomes 285→255, 249.5 and 214, so the highlights turn cream, while black
        // becomes (30,20,10).
        applyMatrix(bitmap, new float[] { 0.6f, 0.3f, 0.1f, 0, 30, 0.2f, 0.6f, 0.1f, 0, 20, 0.15f, 0.2f, 0.45f, 0, 10, 0, 0, 0, 1, 0 });
    }
    
    // Cool: blue raised, red lowered.
    private static void applyEffect3(final Bitmap bitmap) {
        // Black becomes (0,10,30), and white becomes (216.75, 252.25, 336→255).
        applyMatrix(bitmap, new float[] { 0.85f, 0, 0, 0, 0, 0, 0.95f, 0, 0, 10, 0, 0, 1.2f, 0, 30, 0, 0, 0, 1, 0 });
    }
    
    // Warm: red raised, blue lowered.
    private static void applyEffect4(final Bitmap bitmap) {
        // White becomes (331→255, 272.75→255, 204), so the blue drops the most.
        applyMatrix(bitmap, new float[] { 1.2f, 0, 0, 0, 25, 0, 1.05f, 0, 0, 5, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0 });
    }

    // High contrast.
    private static void applyEffect5(final Bitmap bitmap) {
        // Each channel v becomes 1.6v−60, so anything below 37.5 goes to 0 and anything above
        // about 196.9 goes to 255; 128 becomes 144.8.
        applyMatrix(bitmap, new float[] { 1.6f, 0, 0, 0, -60, 0, 1.6f, 0, 0, -60, 0, 0, 1.6f, 0, -60, 0, 0, 0, 1, 0 });
    }

    // Negative.
    private static void applyEffect6(final Bitmap bitmap) {
        // Each channel v becomes 255−v, so 200 becomes 55; the alpha row is left as identity.
        applyMatrix(bitmap, new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
    }

    // Duotone: navy to gold.
    private static void applyEffect7(final Bitmap bitmap) {
        // Black turns into the first colour and white into the second, with greys in between,
        // through applyDuotone.
        applyDuotone(bitmap, 0xFF141E5A, 0xFFFFD250);
    }

    // Duotone: dark red to pale cyan.
    private static void applyEffect8(final Bitmap bitmap) {
        applyDuotone(bitmap, 0xFF6E0A14, 0xFF8CF0F0);
    }

    // Duotone: purple to mint.
    private static void applyEffect9(final Bitmap bitmap) {
        applyDuotone(bitmap, 0xFF3C1450, 0xFFA0FFC8);
    }

    // Cyanotype.
    private static void applyEffect10(final Bitmap bitmap) {
        applyDuotone(bitmap, 0xFF0A285A, 0xFFDCF5FF);
    }

    // Channels turned: red from blue, green from red, blue from green.
    private static void applyEffect11(final Bitmap bitmap) {
        // A pixel (10,20,30) becomes (30,10,20).
        applyMatrix(bitmap, new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0 });
    }

    // Channels turned the other way.
    private static void applyEffect12(final Bitmap bitmap) {
        // A pixel (10,20,30) becomes (20,30,10).
        applyMatrix(bitmap, new float[] { 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
    }

    // Faded: lifted blacks, low contrast.
    private static void applyEffect13(final Bitmap bitmap) {
        // Black becomes (55,50,45) and white becomes (233.5, 228.5, 223.5), so the whole range is
        // squeezed and tinted slightly warm.
        applyMatrix(bitmap, new float[] { 0.7f, 0, 0, 0, 55, 0, 0.7f, 0, 0, 50, 0, 0, 0.7f, 0, 45, 0, 0, 0, 1, 0 });
    }

    // Posterize: four levels per channel.
    private static void applyEffect14(final Bitmap bitmap) {
        final int[] curve = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Integer division gives a level from 0 to 3, and times 85 this yields 0, 85, 170 or
            // 255; for example 100 / 64 = 1, which gives 85, and 255 / 64 = 3, which gives 255.
            curve[i] = i / 64 * 85;
        }
        applyCurve(bitmap, curve);
    }

    // Solarize: tones above the middle are turned over.
    private static void applyEffect15(final Bitmap bitmap) {
        final int[] curve = new int[256];
        for (int i = 0; i < 256; ++i) {
            // The curve rises to 127 and then falls, so 127 stays 127, 128 becomes 127, 200
            // becomes 55 and 255 becomes 0.
            curve[i] = (i < 128) ? i : 255 - i;
        }
        applyCurve(bitmap, curve);
    }

    /**
     * Applies the vignette alone, leaving the colours as they are.
     */
    private static void applyEffect16(final Bitmap bitmap) {
        applyVignette(bitmap);
    }

    // Bright.
    private static void applyEffect17(final Bitmap bitmap) {
        // Each channel becomes 1.2v+40, so black rises to 40, and any channel of about 179.2 or
        // more clips to 255.
        applyMatrix(bitmap, new float[] { 1.2f, 0, 0, 0, 40, 0, 1.2f, 0, 0, 40, 0, 0, 1.2f, 0, 40, 0, 0, 0, 1, 0 });
    }

    // Dark and blue.
    private static void applyEffect18(final Bitmap bitmap) {
        // White becomes (153, 165.75, 201.25), which darkens everything while keeping the most
        // blue.
        applyMatrix(bitmap, new float[] { 0.6f, 0, 0, 0, 0, 0, 0.65f, 0, 0, 0, 0, 0, 0.75f, 0, 10, 0, 0, 0, 1, 0 });
    }

    // Green cast.
    private static void applyEffect19(final Bitmap bitmap) {
        // White becomes (229.5, 315.5→255, 229.5), and black gets only a green lift of 35.
        applyMatrix(bitmap, new float[] { 0.9f, 0, 0, 0, 0, 0, 1.1f, 0, 0, 35, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0 });
    }

    // Magenta cast.
    private static void applyEffect20(final Bitmap bitmap) {
        // Black becomes (30,0,30), and white becomes (310.5→255, 216.75, 310.5→255).
        applyMatrix(bitmap, new float[] { 1.1f, 0, 0, 0, 30, 0, 0.85f, 0, 0, 0, 0, 0, 1.1f, 0, 30, 0, 0, 0, 1, 0 });
    }

    // Muted colours.
    private static void applyEffect21(final Bitmap bitmap) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        // setSaturation builds a matrix that mixes each channel towards its luminance; 0.4 keeps
        // 40% of the colour difference, and getArray returns the 20 values that applyMatrix wraps
        // again.
        colorMatrix.setSaturation(0.4f);
        applyMatrix(bitmap, colorMatrix.getArray());
    }

    // Vivid colours.
    private static void applyEffect22(final Bitmap bitmap) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1.8f);
        // A factor above 1 pushes each channel away from its luminance, so strong colours clip
        // sooner.
        applyMatrix(bitmap, colorMatrix.getArray());
    }

    // Black and white, no greys.
    private static void applyEffect23(final Bitmap bitmap) {
        // First every channel is set to the luminance; (200,50,50) gives 59.8+29.35+5.7 = 94.85 in
        // all three channels.
        applyMatrix(bitmap, new float[] { 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0 });
        // A new int array starts as all zeros, so only the upper half needs filling; 94.85 falls
        // below 128 and becomes black, while anything from 128 up becomes white.
        final int[] curve = new int[256];
        for (int i = 128; i < 256; ++i) {
            curve[i] = 255;
        }
        applyCurve(bitmap, curve);
    }

    // The red channel as grey.
    private static void applyEffect24(final Bitmap bitmap) {
        // Every output channel takes the red input, so (200,50,50) becomes (200,200,200).
        applyMatrix(bitmap, new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
    }

    // Night vision: green only.
    private static void applyEffect25(final Bitmap bitmap) {
        // Red and blue drop to 0 and green carries the weighted luminance plus 20; white gives
        // 275, which clips to 255.
        applyMatrix(bitmap, new float[] { 0, 0, 0, 0, 0, 0.3f, 0.6f, 0.1f, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
    }

    // Shadows lifted by a gamma curve.
    private static void applyEffect26(final Bitmap bitmap) {
        final int[] curve = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Square-root curve: 64 becomes round(255·√(64/255)) = 128, while 0 and 255 stay where
            // they are.
            curve[i] = (int)Math.round(255.0 * Math.sqrt(i / 255.0));
        }
        applyCurve(bitmap, curve);
    }

    // Shadows deepened by a gamma curve.
    private static void applyEffect27(final Bitmap bitmap) {
        final int[] curve = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Squared curve with integer division: 128 becomes 16384/255 = 64, and 255 stays 255.
            curve[i] = i * i / 255;
        }
        applyCurve(bitmap, curve);
    }

    // Cross process: yellow highlights, blue shadows.
    private static void applyEffect28(final Bitmap bitmap) {
        // Black becomes (−10→0, −5→0, 50), and white becomes (283→255, 288→255, 228.5), which
        // gives blue shadows and yellow highlights.
        applyMatrix(bitmap, new float[] { 1.15f, 0, 0, 0, -10, 0, 1.15f, 0, 0, -5, 0, 0, 0.7f, 0, 50, 0, 0, 0, 1, 0 });
    }

    // Lomo: vivid with dark corners.
    private static void applyEffect29(final Bitmap bitmap) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1.5f);
        applyMatrix(bitmap, colorMatrix.getArray());
        // The vignette runs after the saturation boost, so the corners darken the colours that are
        // already boosted.
        applyVignette(bitmap);
    }

    // Polaroid.
    private static void applyEffect30(final Bitmap bitmap) {
        // A mid grey of 100 becomes (123.4, 126.4, 143.1), which lifts the blue the most.
        applyMatrix(bitmap, new float[] { 1.438f, -0.062f, -0.062f, 0, -8, -0.122f, 1.378f, -0.122f, 0, 13, -0.016f, -0.016f, 1.483f, 0, -2, 0, 0, 0, 1, 0 });
    }

    // Old photo: brown tones with dark corners.
    private static void applyEffect31(final Bitmap bitmap) {
        // The duotone comes first, so the vignette darkens the brown tones rather than the
        // original colours.
        applyDuotone(bitmap, 0xFF2D1E0F, 0xFFF5E6C3);
        applyVignette(bitmap);
    }

    // Teal and orange.
    private static void applyEffect32(final Bitmap bitmap) {
        // Black becomes (0,0,20), while the green input feeds the blue output and the red input
        // pulls it down.
        applyMatrix(bitmap, new float[] { 1.1f, 0.1f, -0.1f, 0, 0, 0, 1, 0.05f, 0, 0, -0.1f, 0.2f, 0.9f, 0, 20, 0, 0, 0, 1, 0 });
    }

    /**
     * Draws the bitmap onto itself through a 4x5 colour matrix, like applySepia.
     */
    private static void applyMatrix(final Bitmap bitmap, final float[] matrix) {
        // new Canvas(bitmap) needs a mutable bitmap, so callers pass workBitmap or a mutable copy.
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        // The bitmap is drawn over itself with the filter paint, and the results are clamped to
        // 0–255 per channel.
        new Canvas(bitmap).drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }

    /**
     * Maps the luminance from the dark colour (black) to the light one (white).
     */
    private static void applyDuotone(final Bitmap bitmap, final int dark, final int light) {
        final float[] matrix = new float[20];
        for (int channel = 0; channel < 3; ++channel) {
            // Channel 0 is red at bit 16, channel 1 green at bit 8, and channel 2 blue at bit 0.
            final int shift = 16 - channel * 8;
            final int from = (dark >> shift) & 0xFF;
            // range is the step from the dark channel to the light one, scaled per luminance unit;
            // with a dark value of 20 and a light value of 220 it is 200/255.
            final float range = (((light >> shift) & 0xFF) - from) / 255.0f;
            matrix[channel * 5] = 0.299f * range;
            matrix[channel * 5 + 1] = 0.587f * range;
            matrix[channel * 5 + 2] = 0.114f * range;
            // The output is from + range·luminance, so a luminance of 0 gives the dark colour and
            // 255 gives the light one; with the numbers above, a grey of 128 gives 20 + 100.4 =
            // 120.4.
            matrix[channel * 5 + 4] = from;
        }
        // The array starts at zero, so the colour rows ignore alpha, and this single 1 copies the
        // alpha through unchanged.
        matrix[18] = 1;
        applyMatrix(bitmap, matrix);
    }

    /**
     * Maps each colour channel of every pixel through curve (256 entries); alpha stays.
     */
    private static void applyCurve(final Bitmap bitmap, final int[] curve) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Holds one packed ARGB int per pixel; a 2000×1500 bitmap needs 3,000,000 ints, about 12
        // MB.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            final int p = pixels[i];
            // Curve values are shifted without masking, so each entry has to lie within 0–255, or
            // it would spill into the next channel.
            pixels[i] = (p & 0xFF000000) | curve[(p >> 16) & 0xFF] << 16 | curve[(p >> 8) & 0xFF] << 8 | curve[p & 0xFF];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Darkens the corners with a black radial gradient.
     */
    private static void applyVignette(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius is half the diagonal, so the gradient reaches the corners; for 1000×750 that
        // is 625 px, and everything within 250 px of the centre stays clear.
        paint.setShader(new RadialGradient(width / 2.0f, height / 2.0f, (float)Math.hypot(width, height) / 2.0f,
                new int[] { 0, 0, 0xC0000000 }, new float[] { 0.0f, 0.4f, 1.0f }, Shader.TileMode.CLAMP));
        // The gradient is drawn with normal alpha blending, so the corners end up under black at
        // an alpha of 0xC0 (192 of 255) and the middle is left unchanged.
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
    }

    // Index 0 and indices of 34 and above apply no effect.
    public static void applyEffectByIndex(int effect, final Bitmap bitmap) {
        // Any value of 34 or more is reset to 0, which then matches no branch below.
        if (effect >= 34) {
            effect = 0;
        }
        // This shifts down by one: filter 1 runs grayscale, 2 runs sepia, and a filter n from 3 to
        // 33 runs applyEffect(n−1); filter 0 becomes −1, which nothing matches.
        final int index = effect - 1;
        // On ECLAIR_MR1 no filter is applied at all.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        if (index == 0) {
            applyGrayscale(bitmap);
        }
        else if (index == 1) {
            applySepia(bitmap);
        }
        else if (index == 2) {
            applyEffect2(bitmap);
        }
        else if (index == 3) {
            applyEffect3(bitmap);
        }
        else if (index == 4) {
            applyEffect4(bitmap);
        }
        else if (index == 5) {
            applyEffect5(bitmap);
        }
        else if (index == 6) {
            applyEffect6(bitmap);
        }
        else if (index == 7) {
            applyEffect7(bitmap);
        }
        else if (index == 8) {
            applyEffect8(bitmap);
        }
        else if (index == 9) {
            applyEffect9(bitmap);
        }
        else if (index == 10) {
            applyEffect10(bitmap);
        }
        else if (index == 11) {
            applyEffect11(bitmap);
        }
        else if (index == 12) {
            applyEffect12(bitmap);
        }
        else if (index == 13) {
            applyEffect13(bitmap);
        }
        else if (index == 14) {
            applyEffect14(bitmap);
        }
        else if (index == 15) {
            applyEffect15(bitmap);
        }
        else if (index == 16) {
            applyEffect16(bitmap);
        }
        else if (index == 17) {
            applyEffect17(bitmap);
        }
        else if (index == 18) {
            applyEffect18(bitmap);
        }
        else if (index == 19) {
            applyEffect19(bitmap);
        }
        else if (index == 20) {
            applyEffect20(bitmap);
        }
        else if (index == 21) {
            applyEffect21(bitmap);
        }
        else if (index == 22) {
            applyEffect22(bitmap);
        }
        else if (index == 23) {
            applyEffect23(bitmap);
        }
        else if (index == 24) {
            applyEffect24(bitmap);
        }
        else if (index == 25) {
            applyEffect25(bitmap);
        }
        else if (index == 26) {
            applyEffect26(bitmap);
        }
        else if (index == 27) {
            applyEffect27(bitmap);
        }
        else if (index == 28) {
            applyEffect28(bitmap);
        }
        else if (index == 29) {
            applyEffect29(bitmap);
        }
        else if (index == 30) {
            applyEffect30(bitmap);
        }
        else if (index == 31) {
            applyEffect31(bitmap);
        }
        else if (index == 32) {
            applyEffect32(bitmap);
        }
    }

    public static void applyLayer(final Bitmap bitmap, final int index) {
    }

    /**
     * Neutral values leave the pixels exactly as they are: brightness and contrast 0 (slider
     * steps / 255), temperature 0 (-150..250, warmer above), saturation 1, tint 0 (-100..100,
     * magenta above, green below), sharpness and highlights 0 (-1..1), shadows 0 (-50..50).
     */
    private static void applyAdjustments(final Bitmap bitmap, final float brightness, final float contrast, int temperature, final float saturation, final int tint, final float sharpness, final float highlights, final int shadows) {
        // Each adjustment works on all pixels at once, in one int array, and the result is written
        // back at the end.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Sharpening pushes each pixel away from its blurred neighbourhood; a negative value pulls
        // it towards it.
        int[] soft = null;
        // The blurred copy is made only when it is needed; sharpness 0 skips the whole blur pass.
        if (sharpness != 0.0f) {
            soft = new int[pixels.length];
            // Radius 1 is enough for this kind of unsharp mask; the copy is recycled as soon as
            // its pixels have been read.
            final Bitmap blurred = blurredCopy(bitmap, 1);
            blurred.getPixels(soft, 0, width, 0, 0, width, height);
            blurred.recycle();
        }
        // contrast 0 gives a scale of 1, 0.5 doubles the distance from 128, and −0.5 flattens
        // everything to 128.
        final float scale = 1.0f + contrast * 2.0f;
        // Order is red, green, blue. Temperature 100 adds 20 to red and takes 20 from blue, while
        // tint 50 takes 15 from green; brightness adds the same amount to all three.
        final float[] shift = { brightness * 255.0f + temperature / 5.0f, brightness * 255.0f - tint * 0.3f, brightness * 255.0f - temperature / 5.0f };
        final float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; ++i) {
            final int p = pixels[i];
            for (int c = 0; c < 3; ++c) {
                rgb[c] = (p >> (16 - c * 8)) & 0xFF;
                if (soft != null) {
                    // Unsharp mask: with a sharpness of 0.5, a pixel value of 120 over a blurred
                    // value of 100 becomes 130.
                    rgb[c] += sharpness * (rgb[c] - ((soft[i] >> (16 - c * 8)) & 0xFF));
                }
            }
            final float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            // The sharpened channels can leave 0–255, so the luminance weight is clamped to 0–1
            // before it drives the tone curve.
            final float light = Math.min(1.0f, Math.max(0.0f, grey / 255.0f));
            // Highlights weigh on the light tones, shadows on the dark ones.
            final float tone = highlights * 80.0f * light * light + shadows * 1.5f * (1.0f - light) * (1.0f - light);
            // tone is at most highlights·80 on white and shadows·1.5 on black; for example,
            // shadows of −50 on black give −75. Alpha is copied as it is.
            int result = p & 0xFF000000;
            for (int c = 0; c < 3; ++c) {
                // The order is saturation around the grey value, then contrast around 128, then
                // the channel shift and the tone; with every value neutral this reduces to the
                // input channel.
                final float value = (grey + (rgb[c] - grey) * saturation - 128.0f) * scale + 128.0f + shift[c] + tone;
                // Rounds to the nearest value and clamps to 0–255 before packing, so large shifts
                // saturate instead of wrapping into the next channel.
                result |= Math.min(255, Math.max(0, Math.round(value))) << (16 - c * 8);
            }
            pixels[i] = result;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static Bitmap blendLegacy(final Bitmap overlay, final Bitmap target, final int mode) {
        return null;
    }

    /**
     * Layer 18 is the blur: an amount of 1 to 25 blurs with that radius, and an amount below 1
     * lays a radius-1 blur over the image at that strength (0.1 is a light smoothing).
     */
    private static void applyTextureLayer(final Bitmap bitmap, final int layer, final float amount) {
        // Only layer 18 does anything here; any other layer leaves the bitmap as it is.
        if (layer == 18) {
            // An amount of 3.4 blurs with radius 3, and 0.1 rounds to 0, so it is raised to radius
            // 1.
            final Bitmap blurred = blurredCopy(bitmap, Math.max(1, Math.round(amount)));
            final Paint paint = new Paint();
            // An amount of 1 or more draws the blur fully opaque; 0.1 gives round(25.5) = 26 of
            // 255.
            paint.setAlpha(Math.min(255, Math.round(amount * 255.0f)));
            new Canvas(bitmap).drawBitmap(blurred, 0.0f, 0.0f, paint);
            blurred.recycle();
        }
    }

    /**
     * A blurred mutable copy, through the blur library, called without a context.
     */
    private static Bitmap blurredCopy(final Bitmap bitmap, final int radius) {
        final a.a.a.a.b_2 settings = new a.a.a.a.b_2();
        settings.a = bitmap.getWidth();
        settings.b = bitmap.getHeight();
        settings.c = radius;
        // Only a fresh mutable ARGB_8888 copy is passed on, so the input bitmap stays as it is;
        // both callers recycle the result once they have drawn it.
        return a.a.a.a.a_2.a(null, bitmap.copy(Bitmap.Config.ARGB_8888, true), settings);
    }

    /**
     * Fills out[0..3] as autoSetParameters reads them: mean saturation (0-1), contrast as twice the
     * spread of the luminance (0-1), mean luminance (0-1, 0.5 neutral) and warmth as mean red over
     * mean blue (1 neutral). Each stays above zero, since only positive values are reused.
     */
    public static void measureParams(final Bitmap bitmap, final float[] out) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double saturation = 0, light = 0, lightSquared = 0, red = 0, blue = 0;
        for (final int p : pixels) {
            final int r = (p >> 16) & 0xFF;
            final int g = (p >> 8) & 0xFF;
            final int b = p & 0xFF;
            final int max = Math.max(r, Math.max(g, b));
            if (max > 0) {
                // Saturation is (max−min)/max, and a black pixel adds 0; (200,100,100) adds 0.5.
                saturation += (max - Math.min(r, Math.min(g, b))) / (double)max;
            }
            final double l = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
            light += l;
            lightSquared += l * l;
            red += r;
            blue += b;
        }
        final int count = pixels.length;
        final double mean = light / count;
        // Variance is computed as E[l²]−mean², and it is kept at zero or above because rounding
        // can make it slightly negative before the square root.
        final double spread = Math.sqrt(Math.max(0.0, lightSquared / count - mean * mean));
        out[0] = (float)Math.max(0.01, saturation / count);
        // A spread of 0.5, which half black and half white pixels give, turns into a contrast of
        // 1.0, the top of the clamp.
        out[1] = (float)Math.max(0.01, Math.min(1.0, spread * 2.0));
        out[2] = (float)Math.max(0.01, mean);
        // Adding count means adding 1 per pixel to both sums, so an image with no blue never
        // divides by zero; mean red 100 over mean blue 50 gives 101/51 ≈ 1.98.
        out[3] = (float)((red + count) / (blue + count));
    }

    /**
     * Both helpers draw through static paints that are only set once initPaints has run.
     */
    private static void applyGrayscale(final Bitmap bitmap) {
        new Canvas(bitmap).drawBitmap(bitmap, 0.0f, 0.0f, desaturatePaint);
    }

    private static void applySepia(final Bitmap bitmap) {
        new Canvas(bitmap).drawBitmap(bitmap, 0.0f, 0.0f, sepiaPaint);
    }

    /**
     * Returns 0 for every index, so applyBorder draws borders with the paint's default blending.
     */
    static int blendModeFor(final int index) {
        return 0;
    }

    /**
     * In blendLayers, 2 means a plain draw and 1 means SCREEN.
     */
    static int effectModeFor(final int index) {
        if (index == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * Both paints are static and start null, so this must run before any grayscale or sepia
     * render. onActivityCreated calls it during setup.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        final ColorMatrix colorMatrix = new ColorMatrix();
        // The sepia weights turn white into (344.5→255, 306.8→255, 238.9), a pale warm tone, and
        // grey 100 into (135.1, 120.3, 93.7).
        colorMatrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        desaturatePaint = new Paint();
        final ColorMatrix colorMatrix2 = new ColorMatrix();
        // A saturation of 0 maps every pixel to its luminance, which turns it grey.
        colorMatrix2.setSaturation(0.0f);
        desaturatePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix2));
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Read here because this is the first callback that runs with resources available.
        this.thumbSize = (int)this.getResources().getDimension(R.dimen.lib_thumb_save_size);
        final View view = layoutInflater.inflate(R.layout.horizontal_fragment_effect, viewGroup, false);
        int visibility = View.VISIBLE;
        // The navigation row is shown only when setShowNavigation(true) was called before this
        // point.
        if (!this.showNavigation) {
            visibility = View.GONE;
        }
        view.findViewById(R.id.ll_fragment_effect_navigation).setVisibility(visibility);
        return view;
    }

    /**
     * These values are on the slider scale, where 50 means no change in autoSetParameters; tint is
     * reset to 50 on every call, and refreshAll then updates the UI and starts a render.
     */
    public void setAdjustments(final int brightness, final int saturation, final int contrast, final int temperature) {
        this.params.setBrightness(brightness);
        this.params.setContrast(contrast);
        this.params.setSaturation(saturation);
        this.params.setWarmth(temperature);
        this.params.setTint(50);
        this.refreshAll();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both fields hold the same activity; onActivityCreated sets them again.
        this.context = this.getActivity();
        this.activity = this.getActivity();
    }

    public void setSourceBitmap(final Bitmap sourceBitmap) {
        // Must not be null, because its size is read right away.
        this.sourceBitmap = sourceBitmap;
        this.sourceWidth = this.sourceBitmap.getWidth();
        this.sourceHeight = this.sourceBitmap.getHeight();
        // Dropping workBitmap makes the next render allocate a fresh one at the new size instead
        // of drawing into one sized for the old source.
        this.workBitmap = null;
    }

    public void applyBorder(final Bitmap bitmap, final int index, final boolean thumb) {
        // Locks on the fragment, and returns without doing anything when it is detached, because
        // getResources needs an attached fragment.
        synchronized (this) {
            if (!this.isAdded()) {
                return;
            }
            if (index != 0) {
                // Index 0 means no border, and an index past the end of borders is ignored;
                // borderThumbs is indexed the same way.
                if (EffectConstants.borders.length > index) {
                    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    if (blendModeFor(index) == 1) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    }
                    final Matrix matrix = new Matrix();
                    Bitmap layer;
                    if (thumb) {
                        layer = BitmapFactory.decodeResource(this.getResources(), EffectConstants.borderThumbs[index]);
                    }
                    else {
                        layer = BitmapFactory.decodeResource(this.getResources(), EffectConstants.borders[index]);
                    }
                    // The border is stretched to the target on each axis separately; a 500×500
                    // frame drawn on 1000×750 is scaled by 2 × 1.5.
                    final float scaleX = bitmap.getWidth() / (float)layer.getWidth();
                    final float scaleY = bitmap.getHeight() / (float)layer.getHeight();
                    matrix.reset();
                    final Canvas canvas = new Canvas(bitmap);
                    matrix.postScale(scaleX, scaleY);
                    canvas.drawBitmap(layer, matrix, paint);
                    // The decoded frame is recycled right after it is drawn, so each call decodes
                    // it again.
                    if (layer != null && bitmap != layer) {
                        layer.recycle();
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void blendLayers(final Bitmap overlay, final Bitmap target, final int mode) {
        // Filtering smooths the overlay as it is scaled to the target size.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        // Mode 0 uses OVERLAY, mode 1 (the default) uses SCREEN, and mode 2 drops the transfer
        // mode and draws normally.
        if (mode == 0) {
            blendMode = PorterDuff.Mode.OVERLAY;
        }
        final PorterDuffXfermode xfermode = new PorterDuffXfermode(blendMode);
        // OVERLAY is an API 11 blend mode, which is why the NewApi lint check is suppressed here.
        if (mode == 2) {
            paint.setXfermode(null);
        }
        else {
            paint.setXfermode(xfermode);
        }
        final Matrix matrix = new Matrix();
        final float scaleX = target.getWidth() / (float)overlay.getWidth();
        final float scaleY = target.getHeight() / (float)overlay.getHeight();
        matrix.reset();
        final Canvas canvas = new Canvas(target);
        matrix.postScale(scaleX, scaleY);
        canvas.drawBitmap(overlay, matrix, paint);
    }

    public void setResultListener(final ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setStateListener(final StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setChangeListener(final ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The values are copied into the existing params object, so the caller's object is not kept.
     */
    public void setParams(final EffectParams other) {
        this.params.copyFrom(other);
        this.refreshAll();
    }

    public boolean handleBack() {
        // While tilt-shift is on screen, back is passed to it and the panel is removed, and the
        // press counts as handled.
        if (this.tiltShiftFragment != null && this.tiltShiftFragment.isVisible()) {
            this.tiltShiftFragment.onBackPressed();
            this.removeTiltShift();
            return true;
        }
        return this.closePanel();
    }

    /**
     * Acts only while the switcher shows child 0. It then restores the snapshot, returns to child
     * 1, tells the host and reports true. Otherwise it returns false so the caller handles back
     * itself.
     */
    public boolean closePanel() {
        if (this.viewSwitcher.getDisplayedChild() != 0) {
            return false;
        }
        this.applyIfChanged();
        this.viewSwitcher.setDisplayedChild(1);
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(true);
        }
        return true;
    }

    public int currentPanel() {
        // Returns −1 before onActivityCreated has found the flipper.
        if (this.controlFlipper != null) {
            return this.controlFlipper.getDisplayedChild();
        }
        return -1;
    }

    void syncSeekBar() {
        int progress;
        // The mode numbers here match those set in onButtonClicked; any other mode shows 50.
        if (this.params.adjustMode == 0) {
            progress = this.params.getBrightness();
        }
        else if (this.params.adjustMode == 1) {
            progress = this.params.getContrast();
        }
        else if (this.params.adjustMode == 2) {
            progress = this.params.getWarmth();
        }
        else if (this.params.adjustMode == 3) {
            // Reads the raw saturation field, because getSaturation returns the factor that
            // applyAll compares with 1.0.
            progress = this.params.saturation;
        }
        else if (this.params.adjustMode == 4) {
            progress = this.params.getTint();
        }
        else if (this.params.adjustMode == 5) {
            progress = this.params.getSharpenProgress();
        }
        else if (this.params.adjustMode == 6) {
            progress = this.params.getBlur();
        }
        else if (this.params.adjustMode == 7) {
            progress = this.params.getHighlightsProgress();
        }
        else if (this.params.adjustMode == 8) {
            progress = this.params.getShadow();
        }
        else {
            progress = 50;
        }
        // setProgress also fires SeekBarListener.onProgressChanged, which writes the same value
        // back through the current mode.
        this.seekBar.setProgress(progress);
    }

    public void refreshPreview() {
        this.startRender();
    }

    public void confirmPanel() {
        // Restores savedParams when they differ from params, then goes back to the tool row.
        this.applyIfChanged();
        this.viewSwitcher.setDisplayedChild(1);
    }

    public void discardPanel() {
        // Keeps the current edits by making them the new snapshot, so a later applyIfChanged has
        // nothing to undo.
        this.savedParams.copyFrom(this.params);
        this.viewSwitcher.setDisplayedChild(1);
    }

    void showBuyPrompt() {
        if (this.purchaseListener != null) {
            this.purchaseListener.onBuyRequested();
        }
        else {
            final Toast toast = Toast.makeText(this.context, this.getString(R.string.buy_pro), Toast.LENGTH_LONG);
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    void resetParams() {
        // Resets every setting, then updates the slider and lists and starts a render.
        this.params.reset();
        this.refreshAll();
    }

    /**
     * Like resetParams, but without starting a render.
     */
    void resetAndSync() {
        this.params.reset();
        this.syncAdapters();
        this.syncSeekBar();
    }

    /**
     * Updates the slider first, so its listener writes the value before the render reads params.
     */
    void refreshAll() {
        this.syncSeekBar();
        this.syncAdapters();
        this.startRender();
    }

    void syncAdapters() {
        // Pushes the indices from params into the four lists; pullAdapterValues goes the other
        // way.
        this.textureAdapter.select(this.params.texture);
        this.borderAdapter.select(this.params.borderIndex);
        this.overlayAdapter.select(this.params.overlayIndex);
        this.filterAdapter.select(this.params.filterIndex);
    }

    void pullAdapterValues() {
        // Reads what the lists show back into params, then renders.
        this.params.filterIndex = this.filterAdapter.getSelectedPosition();
        this.params.borderIndex = this.borderAdapter.getSelectedPosition();
        this.params.texture = this.textureAdapter.getSelectedPosition();
        this.params.overlayIndex = this.overlayAdapter.getSelectedPosition();
        this.startRender();
    }
    
    public void startRender() {
        // At most one render runs at a time; a request made while one is running is dropped, so
        // the latest change appears only with the next call.
        if (this.renderTask == null || this.renderTask.getStatus() != BackgroundTask.Status.RUNNING) {
            this.renderTask = new RenderTask();
            try {
                // Any exception from execute is ignored, and the new task stays stored.
                this.renderTask.execute();
            }
            catch (Exception ex) {}
        }
    }

    boolean hasAutoParams() {
        if (this.autoParams == null) {
            return false;
        }
        // Only the first paramCount entries are checked; any value of zero or less, or an array
        // that was never filled, leads to a new measurement.
        for (int i = 0; i < this.paramCount; ++i) {
            if (this.autoParams[i] <= 0.0f) {
                return false;
            }
        }
        return true;
    }

    void autoSetParameters() {
        // Measures the source only once and then reuses the cached statistics.
        if (!this.hasAutoParams()) {
            this.autoParams = new float[this.paramCount];
            final int width = this.sourceBitmap.getWidth();
            final int height = this.sourceBitmap.getHeight();
            final int pixelCount = this.sourceBitmap.getWidth() * this.sourceBitmap.getHeight();
            int sampleSize;
            // Under 810,000 pixels (900×900) the full image is used, under 4,000,000 half, and
            // above that a quarter; a 3000×2000 source is measured at 750×500.
            if (pixelCount < 810000) {
                sampleSize = 1;
            }
            else if (pixelCount < 4000000) {
                sampleSize = 2;
            }
            else {
                sampleSize = 4;
            }
            Bitmap bitmap;
            if (sampleSize > 1) {
                // Nearest-neighbour scaling is enough for averages, and the result is then forced
                // to ARGB_8888.
                bitmap = Bitmap.createScaledBitmap(this.sourceBitmap, width / sampleSize, height / sampleSize, false);
                if (bitmap.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
                    final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    bitmap.recycle();
                    bitmap = copy;
                }
            }
            else {
                // A copy is made even at full size, because the bitmap is recycled after measuring
                // and must not be the source itself.
                bitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            measureParams(bitmap, this.autoParams);
            bitmap.recycle();
        }
        if (this.autoParams != null && this.autoParams.length >= this.paramCount) {
            final float saturationStat = this.autoParams[0];
            final float contrastStat = this.autoParams[1];
            final float brightnessStat = this.autoParams[2];
            final float warmthStat = this.autoParams[3];
            int brightness;
            // There is a dead zone from 0.46 to 0.54; a mean of 0.3 gives 50 + 0.2·45 = 59, and
            // 0.7 gives 41.
            if (brightnessStat < 0.46 || brightnessStat > 0.54) {
                brightness = (int)(50.0 + (0.5 - brightnessStat) * 45.0);
            }
            else {
                brightness = 50;
            }
            int saturation = 50;
            // A mean saturation of 0.5 gives 60; values up to 0.1 leave it at 50.
            if (saturationStat > 0.1) {
                saturation = (int)(50.0f + 20.0f * saturationStat);
            }
            int contrast = 50;
            if (contrastStat > 0.17) {
                float contrastFactor = brightnessStat;
                if (!(brightnessStat < 4.0f)) {
                    contrastFactor = 1.0f;
                }
                // Contrast is raised in proportion to both spread and brightness: a spread of 0.6
                // at a brightness of 0.5 gives (int)57.5 = 57.
                contrast = (int)(50.0f + 25.0f * contrastStat * contrastFactor);
            }
            float clampedWarmth = warmthStat;
            // Capping warmth at 2 keeps the temperature at 40 or above.
            if (warmthStat > 2.0f) {
                clampedWarmth = 2.0f;
            }
            int temperature = 50;
            // There is a dead zone from 0.9 to 1.1; a warmth of 1.5 gives 45, and 0.5 gives 55.
            if (clampedWarmth < 0.9 || clampedWarmth > 1.1) {
                temperature = (int)(50.0f + (1.0f - clampedWarmth) * 10.0f);
            }
            // This also resets tint to 50 and starts a render.
            this.setAdjustments(brightness, saturation, contrast, temperature);
        }
    }

    public void prepareBlur(final Context context) {
        // The blur is built once and reused until it is recycled or releaseBlur drops it.
        if (this.blurBitmap == null || this.blurBitmap.isRecycled()) {
            if (this.blurHelper == null) {
                this.blurHelper = new BlurHelper();
            }
            // This equals width/2048·15: 4096 px gives 30, and 1024 px gives 7.5, which the cast
            // below makes 7.
            float radius = (float)Math.sqrt((this.sourceBitmap.getWidth() * this.sourceBitmap.getWidth()) / 4194304.0f) * 15.0f;
            if (radius < 1.5) {
                radius = 1.5f;
            }
            // The int cast truncates, so the lower bound of 1.5 becomes radius 1.
            this.blurBitmap = this.blurHelper.blur(context, this.sourceBitmap, (int)radius);
        }
    }

    public void releaseBlur(final Bitmap sourceBitmap) {
        // Swaps in the new source and drops the old blur, so the next tilt-shift or curve render
        // builds it again at the new size.
        this.setSourceBitmap(sourceBitmap);
        if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
            this.blurBitmap.recycle();
        }
        this.blurBitmap = null;
    }

    @SuppressLint("NewApi")
    public void applyTexture(final Bitmap bitmap, final int index, final boolean thumb) {
        // Index 0 means no texture, and a detached fragment cannot load resources.
        if (index!=0 && isAdded()) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            // MULTIPLY textures multiply; OVERLAY textures use OVERLAY above API 10 and otherwise
            // fall back to MULTIPLY; any other mode keeps SCREEN.
            if (EffectConstants.textureModes[index] != EffectConstants.BLEND_MULTIPLY) {
                if (EffectConstants.textureModes[index] == EffectConstants.BLEND_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mode = PorterDuff.Mode.OVERLAY;
                }else if(EffectConstants.textureModes[index] == EffectConstants.BLEND_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
                    mode = PorterDuff.Mode.MULTIPLY;
                }
            }
            else {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            paint.setXfermode(new PorterDuffXfermode(mode));
            final Matrix matrix = new Matrix();
            Bitmap layer;
            if (thumb) {
                layer = BitmapFactory.decodeResource(this.getResources(), EffectConstants.textureThumbs[index]);
            }
            else {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With a reported memory size of 10,240,000 or less, the texture decodes at half
                // width and half height, which is a quarter of the pixels, and is stretched up
                // afterwards.
                options.inSampleSize = (EffectConstants.getMemorySize() > 10240000.0) ? 1 : 2;
                layer = BitmapFactory.decodeResource(this.getResources(), EffectConstants.textures[index], options);
            }
            // The texture is stretched separately on each axis to cover the whole bitmap.
            final float scaleX = bitmap.getWidth() / (float)layer.getWidth();
            final float scaleY = bitmap.getHeight() / (float)layer.getHeight();
            matrix.reset();
            final Canvas canvas = new Canvas(bitmap);
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(layer, matrix, paint);
            if (layer != null && bitmap != layer) {
                layer.recycle();
            }
        }
    }

    /**
     * A radius-1 blur drawn at alpha 26 of 255, which is the light smoothing described for
     * applyTextureLayer.
     */
    void applyHighlightLayer(final Bitmap bitmap) {
        applyTextureLayer(bitmap, 18, 0.1f);
    }

    /**
     * Restores params from savedParams when they differ, pushes the indices back to the adapters
     * and re-renders. A filterIndex at or above filterAdapter.getItemCount() falls back to 0.
     */
    void applyIfChanged() {
        if (this.params.isDifferent(this.savedParams)) {
            this.params.copyFrom(this.savedParams);
            this.textureAdapter.select(this.params.texture);
            this.borderAdapter.select(this.params.borderIndex);
            // The external listener hears about the restored border index, because applyAll leaves
            // the border to it.
            if (this.lookoutLimitListener != null) {
                this.lookoutLimitListener.onLimit(this.params.borderIndex);
            }
            this.overlayAdapter.select(this.params.overlayIndex);
            // Guards against an index stored while the list was longer, such as one from a saved
            // state.
            if (this.params.filterIndex >= this.filterAdapter.getItemCount()) {
                this.params.filterIndex = 0;
            }
            this.filterAdapter.select(this.params.filterIndex);
            this.startRender();
        }
    }

    /**
     * Accepts 0–13, matching controlButtons. When this.getView() is null the tab is only stored, and
     * onActivityCreated later shows it.
     */
    public void setCurrentTab(final int tab) {
        if (tab >= 0 && tab < 14) {
            this.currentTab = tab;
            if(this.getView()!=null) {
                this.showPanel(tab);
            }
        }
    }

    /**
     * Runs the removal at once, so the layout that returning to the tool row asks for no longer
     * measures the panel.
     */
    void removeTiltShift() {
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.remove(this.tiltShiftFragment);
        transaction.commit();
        this.getChildFragmentManager().executePendingTransactions();
    }

    /** Back to the tool row with the panel row and the host's header shown, then removes the panel. */
    void closeTiltShift() {
        this.viewSwitcher.setDisplayedChild(1);
        ((View) this.label.getParent()).setVisibility(View.VISIBLE);
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(true);
        }
        removeTiltShift();
    }

    /**
     * Returns a freshly decoded ARGB_8888 overlay for index. It returns null for index 0, for
     * out-of-range indices, or when this.isAdded() is false.
     */
    Bitmap loadOverlayBitmap(final int index) {
        if (!this.isAdded()) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = ((EffectConstants.getMemorySize() > 10240000.0) ? 1 : 2);
        // Index 0 and any index past the end of overlays give null, which applyAll treats as no
        // overlay.
        if (index <= 0 || index >= EffectConstants.overlays.length) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), EffectConstants.overlays[index], options);
        // Makes the bitmap ARGB_8888 even when the decoder returned another format.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            // copy may return a new bitmap, so the original is recycled only when it is a
            // different object.
            if (copy != bitmap) {
                bitmap.recycle();
            }
            bitmap = copy;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Rotate the overlay when its orientation does not match the source image.
        if ((this.sourceHeight > this.sourceWidth && height < width) || (this.sourceHeight < this.sourceWidth && height > width)) {
            // Rotates only on a mismatch: a portrait source of 1080×1920 with a 1600×900 overlay
            // gets a 900×1600 overlay, while square images never rotate.
            final Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
        return bitmap;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // A static switch that applies to every instance created while it is set.
        if (EffectFragment.releaseFilters) {
            EffectConstants.releaseResources(this.getActivity());
        }
        // The dialog is created later, in onPreExecute, with the attached context.
        this.progressDialog = null;
    }

    public String getButtonTitle(final int index) {
        // Any negative index returns a fixed title; other indices need controlButtons to have been
        // filled by updateLabel.
        if (index >= 0) {
            return this.controlButtons[index].getText().toString();
        }
        return "Effect";
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // A saved state wins over the arguments, and both are read under the same string-resource
        // key that onSaveInstanceState writes.
        if (bundle == null) {
            if (this.getArguments() != null) {
                this.params = this.getArguments().getParcelable(this.getString(R.string.effect_parameter_bundle_name));
            }
        }
        else {
            this.params = bundle.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
        }
        // Neither source may provide params, and everything below needs a non-null value.
        if (this.params == null) {
            this.params = new EffectParams();
        }
        this.context = this.getActivity();
        this.activity = this.getActivity();

        // Must come before any render, because grayscale and sepia draw through these paints.
        initPaints();
        // Runs after params is set, because the lists are selected from it.
        setupAdapters();
        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        label = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);
        // Runs while initializing is still true, so changeListener is not told about it.
        showPanel(currentTab);
        // showPanel leaves the switcher on the panel, and this turns it back to the tool row for
        // the first display.
        viewSwitcher.setDisplayedChild(1);
        updateLabel(currentTab);
        if (this.saveListener != null) {
            this.saveListener.onReady();
        }
        if (this.modeListener != null) {
            this.modeListener.onReady();
        }
        // The slider is wired only after the panels are set up, so that showPanel does not trigger
        // the listener before the seek bar exists.
        seekBar = (SeekBar) getView().findViewById(R.id.seek_bar_adjustment);
        seekBar.setOnSeekBarChangeListener(seekListener);
        lightFilter = new LightFilterHelper(context);
        // From now on every showPanel call is reported to changeListener.
        initializing = false;
    }


    void updateLabel(int current){
        // The buttons are found once, on first use, and kept; this needs the view to exist.
        if(controlButtons == null) {
            controlButtons = new Button[14];
            controlButtons[0] = (Button) getView().findViewById(R.id.button_fx);
            controlButtons[1] = (Button) getView().findViewById(R.id.button_frame);
            controlButtons[2] = (Button) getView().findViewById(R.id.button_light);
            controlButtons[3] = (Button) getView().findViewById(R.id.button_texture);
            controlButtons[4] = (Button) getView().findViewById(R.id.button_brightness);
            // Slots 5 and 6 are swapped compared with the tool order, matching showPanel(5) for
            // temperature and showPanel(6) for contrast.
            controlButtons[6] = (Button) getView().findViewById(R.id.button_contrast);
            controlButtons[5] = (Button) getView().findViewById(R.id.button_temperature);
            controlButtons[7] = (Button) getView().findViewById(R.id.button_saturation);
            controlButtons[8] = (Button) getView().findViewById(R.id.button_tint);
            controlButtons[9] = (Button) getView().findViewById(R.id.button_sharpen);
            controlButtons[10] = (Button) getView().findViewById(R.id.button_blur);
            controlButtons[11] = (Button) getView().findViewById(R.id.button_highlights);
            controlButtons[12] = (Button)getView().findViewById(R.id.button_shadows);
            controlButtons[13] = (Button)getView().findViewById(R.id.button_tilt_shift);
        }
        // −1 leaves the label unchanged, as the tilt-shift branch needs.
        if(current>=0) {
            label.setText(controlButtons[current].getText());
        }
    }

    public void setShowNavigation(final boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    /**
     * False only while the tilt-shift fragment is showing.
     */
    public boolean shouldShowHeader() {
        return this.tiltShiftFragment == null || !this.tiltShiftFragment.isVisible();
    }

    public void onButtonClicked(final int id) {
        // Every button except cancel takes the snapshot before it acts, so cancel brings back the
        // settings from before the panel was opened.
        if (id != R.id.button_lib_cancel) {
            this.savedParams.copyFrom(this.params);
        }
        if (id == R.id.button_fx) {
            showPanel(0);
        }
        else if (id == R.id.button_frame) {
            showPanel(1);
        }
        else if (id == R.id.button_light) {
            showPanel(2);
        }
        else if (id == R.id.button_texture) {
            showPanel(3);
        }
        else if (id == R.id.button_filter_reset) {
            // Resets right away and renders, without changing panels.
            this.resetParams();
        }
        else if (id == R.id.button_brightness) {
            // showPanel comes first, and the mode is set before syncSeekBar because that method
            // reads it; the same order is used in each slider branch.
            showPanel(4);
            this.params.adjustMode = 0;
            syncSeekBar();
        }
        else if (id == R.id.button_contrast) {
            showPanel(6);
            this.params.adjustMode = 1;
            syncSeekBar();
        }
        else if (id == R.id.button_temperature) {
            showPanel(5);
            this.params.adjustMode = 2;
            syncSeekBar();
        }
        else if (id == R.id.button_saturation) {
            showPanel(7);
            this.params.adjustMode = 3;
            syncSeekBar();
        }
        else if (id == R.id.button_tint) {
            showPanel(8);
            this.params.adjustMode = 4;
            syncSeekBar();
        }
        else if (id == R.id.button_sharpen) {
            showPanel(9);
            this.params.adjustMode = 5;
            syncSeekBar();
        }
        else if (id == R.id.button_blur) {
            showPanel(10);
            this.params.adjustMode = 6;
            syncSeekBar();
        }
        else if (id == R.id.button_highlights) {
            showPanel(11);
            this.params.adjustMode = 7;
            syncSeekBar();
        }
        else if (id == R.id.button_shadows) {
            showPanel(12);
            this.params.adjustMode = 8;
            syncSeekBar();
        }
        else if (id == R.id.button_tilt_shift) {
            // Tilt shift uses flipper child 5 and its own fragment instead of showPanel, with the
            // host's header hidden.
            controlFlipper.setDisplayedChild(5);
            viewSwitcher.setDisplayedChild(0);
            // The panel row's buttons act on the other panels, so the row goes while it shows.
            ((View) label.getParent()).setVisibility(View.GONE);
            updateLabel(-1);
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(false);
            }
            final FragmentManager fragmentManager = this.getChildFragmentManager();
            // Reuses the child fragment kept by the FragmentManager, for example after a
            // configuration change, instead of adding a second one.
            tiltShiftFragment = (TiltShiftFragment)fragmentManager.findFragmentByTag("my_tilt_fragment");
            if (tiltShiftFragment == null) {
                tiltShiftFragment = new TiltShiftFragment();
                // The tilt-shift editor starts from the plain source, without filters or
                // adjustments, plus the light highlight blur.
                if (this.workBitmap == null) {
                    this.workBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                else {
                    new Canvas(this.workBitmap).drawBitmap(this.sourceBitmap, 0.0f, 0.0f, new Paint());
                }
                // Builds the blurred companion that the editor blends with, if it does not exist
                // yet.
                prepareBlur(getActivity());
                this.applyHighlightLayer(this.workBitmap);
                tiltShiftFragment.setBitmaps(this.workBitmap, this.blurBitmap);
                tiltShiftFragment.setTiltParams(this.params.curve);
                // Both callbacks close the panel and render; only onCurveApplied stores the new
                // curve in params first.
                tiltShiftFragment.setCallback(new TiltShiftFragment.Callback() {
                    @Override
                    public void onClose() {
                        closeTiltShift();
                        startRender();
                    }
                    
                    @Override
                    public void onCurveApplied(final CurveData curveData) {
                        EffectFragment.this.params.curve = curveData;
                        closeTiltShift();
                        EffectFragment.this.startRender();
                    }
                });
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The commit is asynchronous, so the fragment appears after the pending
                // transactions run.
                transaction.add(R.id.lyrebird_lib_tilt_fragment_container, tiltShiftFragment, "my_tilt_fragment");
                transaction.commit();
            }
            else {
                // A reused fragment may have lost its bitmaps, so the missing ones are filled from
                // the current fields before it is shown.
                if (blurBitmap == null) {
                    prepareBlur(getActivity());
                }
                if (tiltShiftFragment.sourceBitmap == null) {
                    tiltShiftFragment.sourceBitmap = workBitmap;
                }
                if (tiltShiftFragment.blurBitmap == null) {
                    tiltShiftFragment.blurBitmap = blurBitmap;
                }
                getChildFragmentManager().beginTransaction().show(tiltShiftFragment).commit();
            }
        }
        else if(id == R.id.button_auto_set_parameters) {
            autoSetParameters();
        }
        else if (id == R.id.button_lib_cancel) {
            // Goes back to the snapshot taken when the panel opened, then shows the tool row.
            this.applyIfChanged();
            this.viewSwitcher.setDisplayedChild(1);
        }
        else if (id == R.id.button_lib_ok) {
            // Keeps the current params and savedParams as they are, and tells the host the panel
            // has closed.
            this.viewSwitcher.setDisplayedChild(1);
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(true);
            }
        }
    }

    public void setStaticFlag(final boolean staticFlag) {
        // A process-wide flag: adapters read it when setupAdapters builds them, and each limit
        // listener checks it on every tap.
        EffectConstants.unlocked = staticFlag;
    }

    void showPanel(final int panel) {
        // Reporting is suppressed while initializing, so the showPanel call made during onActivityCreated
        // is not reported.
        if (!this.initializing && this.changeListener != null) {
            // Reports every panel request, including ones for the panel already shown.
            this.changeListener.onChange(panel);
        }
        // Any panel request first switches from the tool row to the panel area.
        this.viewSwitcher.setDisplayedChild(0);
        if (autoButton==null) {
            autoButton = this.getView().findViewById(R.id.button_auto_set_parameters);
        }
        // The auto button is hidden by default and shown again only for the slider panels.
        autoButton.setVisibility(View.INVISIBLE);
        // Flipper children are 0 effects, 1 frames, 2 light, 3 textures, 4 the shared slider and 5
        // tilt-shift; moving to a higher child slides in from the right.
        final int current = this.controlFlipper.getDisplayedChild();
        if (panel == 0) {
            updateLabel(0);
            // The label is still updated before this early return, so a repeated tap only
            // refreshes the title.
            if (current == 0) {
                return;
            }
            this.controlFlipper.setInAnimation(this.slideInLeft);
            this.controlFlipper.setOutAnimation(this.slideOutRight);
            this.controlFlipper.setDisplayedChild(0);
        }
        if(panel==1){
            updateLabel(1);
            if(current == 1){
                return;
            }
            // From child 0, frames enter from the right; from any higher child they enter from the
            // left.
            if(current==0){
                this.controlFlipper.setInAnimation(this.slideInRight);
                this.controlFlipper.setOutAnimation(this.slideOutLeft);
            }else{
                this.controlFlipper.setInAnimation(this.slideInLeft);
                this.controlFlipper.setOutAnimation(this.slideOutRight);
            }
            this.controlFlipper.setDisplayedChild(1);
        }
        if (panel == 2) {
            updateLabel(2);
            if (current == 2) {
                return;
            }
            // Coming back from 3 or 4 slides in from the left; any other start slides in from the
            // right.
            if (current == 3 || current == 4) {
                this.controlFlipper.setInAnimation(this.slideInLeft);
                this.controlFlipper.setOutAnimation(this.slideOutRight);
            }
            else {
                this.controlFlipper.setInAnimation(this.slideInRight);
                this.controlFlipper.setOutAnimation(this.slideOutLeft);
            }
            this.controlFlipper.setDisplayedChild(2);
        }
        if (panel == 3) {
            updateLabel(3);
            if (current == 3) {
                return;
            }
            // Only a return from the slider child slides in from the left.
            if (current == 4) {
                this.controlFlipper.setInAnimation(this.slideInLeft);
                this.controlFlipper.setOutAnimation(this.slideOutRight);
            }
            else {
                this.controlFlipper.setInAnimation(this.slideInRight);
                this.controlFlipper.setOutAnimation(this.slideOutLeft);
            }
            this.controlFlipper.setDisplayedChild(3);
        }
        // All nine slider tools share child 4, so switching between them changes only the label
        // and leaves the flipper where it is.
        if (panel == 4 || panel == 6 || panel == 7
                || panel == 5 || panel == 8 || panel == 9 ||
                panel == 10 || panel == 11|| panel == 12) {
            updateLabel(panel);
            // Only the slider panels offer automatic settings.
            autoButton.setVisibility(View.VISIBLE);
            if (current == 4) {
                return;
            }
            this.controlFlipper.setInAnimation(this.slideInRight);
            this.controlFlipper.setOutAnimation(this.slideOutLeft);
            this.controlFlipper.setDisplayedChild(4);
        }
    }

    private void setupAdapters() {
        // An external listener, when set, takes the place of BorderLimitListener for the border
        // list.
        EffectAdapter.LimitListener limitListener = this.lookoutLimitListener;
        if (limitListener == null) {
            limitListener = new BorderLimitListener();
        }
        // Each list gets its thumbnails, a limit listener, two colours, maxProgress and a locked
        // flag that is true while EffectConstants.unlocked is false.
        this.borderAdapter = new EffectAdapter(EffectConstants.borderThumbs, limitListener, R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.maxProgress, !EffectConstants.unlocked);
        this.borderAdapter.setSelectListener(new BorderSelectListener());
        this.textureAdapter = new EffectAdapter(EffectConstants.textureThumbs, new TextureLimitListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.maxProgress, !EffectConstants.unlocked);
        this.textureAdapter.setSelectListener(new TextureSelectListener());
        this.overlayAdapter = new EffectAdapter(EffectConstants.overlayThumbs, new OverlayLimitListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.maxProgress, !EffectConstants.unlocked);
        this.overlayAdapter.setSelectListener(new OverlaySelectListener());
        this.filterAdapter = new EffectAdapter(EffectConstants.filterThumbs, new FilterLimitListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.maxProgress, !EffectConstants.unlocked);
        this.filterAdapter.setSelectListener(new FilterSelectListener());
        // The four lists get the same horizontal layout and animator, each with its own adapter.
        RecyclerView recyclerView = (RecyclerView) this.getView().findViewById(R.id.border_RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(borderAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(overlayAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView = (RecyclerView) getView().findViewById(R.id.filter_RecyclerView);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Shows the selections from the restored params, before any tap happens.
        this.textureAdapter.select(this.params.texture);
        this.borderAdapter.select(this.params.borderIndex);
        this.overlayAdapter.select(this.params.overlayIndex);
        // Falls back to no filter when the stored index is past the filter list.
        if (this.params.filterIndex >= this.filterAdapter.getItemCount()) {
            this.params.filterIndex = 0;
        }
        this.filterAdapter.select(this.params.filterIndex);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Uses the same key that onActivityCreated reads back.
        bundle.putParcelable(this.getString(R.string.effect_parameter_bundle_name), this.params);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only closes the dialog; onPreExecute shows the same instance again on the next render.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * An item is locked when its index is above limit and EffectConstants.unlocked is false.
     * With limit 5, items 0–5 stay free and 6 on prompt. Otherwise all four adapter selections
     * are pulled and rendered.
     */
    class FilterLimitListener implements EffectAdapter.LimitListener
    {
        @Override
        public void onLimit(final int index) {
            if (!EffectConstants.unlocked && index > EffectFragment.this.filterAdapter.limit) {
                EffectFragment.this.showBuyPrompt();
            }
            else {
                EffectFragment.this.pullAdapterValues();
            }
        }
    }
    
    class FilterSelectListener implements EffectAdapter.SelectListener
    {
        @Override
        public void onSelect(final int index) {
            EffectFragment.this.params.filterIndex = index;
        }
    }
    
    /**
     * Uses the same lock rule as FilterLimitListener, checked against the overlay list's own
     * limit.
     */
    class OverlayLimitListener implements EffectAdapter.LimitListener
    {
        @Override
        public void onLimit(final int index) {
            if (!EffectConstants.unlocked && index > EffectFragment.this.overlayAdapter.limit) {
                EffectFragment.this.showBuyPrompt();
            }
            else {
                EffectFragment.this.pullAdapterValues();
            }
        }
    }
    
    /**
     * Records the index only; no render starts here.
     */
    class OverlaySelectListener implements EffectAdapter.SelectListener
    {
        @Override
        public void onSelect(final int index) {
            EffectFragment.this.params.overlayIndex = index;
        }
    }

    class TextureLimitListener implements EffectAdapter.LimitListener
    {
        @Override
        public void onLimit(final int index) {
            if (!EffectConstants.unlocked && index > EffectFragment.this.textureAdapter.limit) {
                EffectFragment.this.showBuyPrompt();
            }
            else {
                EffectFragment.this.pullAdapterValues();
            }
        }
    }

    class TextureSelectListener implements EffectAdapter.SelectListener
    {
        @Override
        public void onSelect(final int index) {
            EffectFragment.this.params.texture = index;
        }
    }

    /**
     * Receives workBitmap, the same object each time, so a receiver that keeps it will see the
     * next render drawn into it.
     */
    public interface ResultListener
    {
        void onResult(final Bitmap bitmap);
    }

    class BorderLimitListener implements EffectAdapter.LimitListener
    {
        @Override
        public void onLimit(final int index) {
            if (!EffectConstants.unlocked && index > EffectFragment.this.borderAdapter.limit) {
                EffectFragment.this.showBuyPrompt();
            }
            else {
                EffectFragment.this.pullAdapterValues();
            }
        }
    }

    class BorderSelectListener implements EffectAdapter.SelectListener
    {
        @Override
        public void onSelect(final int index) {
            EffectFragment.this.params.borderIndex = index;
        }
    }

    class RenderTask extends BackgroundTask<Void, Void, Void>
    {
        /**
         * Caches the scaled layer between calls; it lives only as long as this task.
         */
        Bitmap scaledBitmap;
        Matrix matrix;
        Paint paint;
        /**
         * −1 means no layer has been built yet.
         */
        int lastIndex;
        
        RenderTask() {
            this.lastIndex = -1;
            this.matrix = new Matrix();
            this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }
        
        public Bitmap getScaledLayer(final int index) {
            // The same index returns the cached result without rebuilding it.
            if (this.lastIndex == index && this.scaledBitmap != null) {
                return this.scaledBitmap;
            }
            if (this.scaledBitmap == null) {
                // Built at 40% size, with odd sizes rounded up to even: a 1003-px side gives
                // 401.2, then 401, then 402.
                int width = Math.round(EffectFragment.this.sourceBitmap.getWidth() * 0.4f);
                int height = Math.round(EffectFragment.this.sourceBitmap.getHeight() * 0.4f);
                if (width % 2 == 1) {
                    ++width;
                }
                if (height % 2 == 1) {
                    ++height;
                }
                // Below API 12 the scaling goes through BlurHelper.scaleBitmap; newer versions use
                // createScaledBitmap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = true;
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    this.scaledBitmap = BlurHelper.scaleBitmap(EffectFragment.this.sourceBitmap, width, height, false);
                }else{
                    this.scaledBitmap = Bitmap.createScaledBitmap(EffectFragment.this.sourceBitmap, width, height, false);
                }

            }
            else {
                // Later calls redraw the source into the existing scaled bitmap at 0.4 instead of
                // allocating a new one.
                final Canvas canvas = new Canvas(this.scaledBitmap);
                this.matrix.reset();
                this.matrix.postScale(0.4f, 0.4f);
                canvas.drawBitmap(EffectFragment.this.sourceBitmap, this.matrix, this.paint);
            }
            // The layer is applied to the fresh copy, and the index is remembered for the cache
            // check above.
            applyLayer(this.scaledBitmap, index);
            this.lastIndex = index;
            return this.scaledBitmap;
        }
        
        @Override
        protected Void doInBackground(final Void... array) {
            if (EffectFragment.this.isAdded()) {
                // The first render allocates workBitmap; later ones paint the source over the
                // previous result, so no old edits remain.
                if (EffectFragment.this.workBitmap == null) {
                    EffectFragment.this.workBitmap = EffectFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                else {
                    new Canvas(EffectFragment.this.workBitmap).drawBitmap(EffectFragment.this.sourceBitmap, 0.0f, 0.0f, new Paint());
                }
                final Canvas canvas = new Canvas(EffectFragment.this.workBitmap);
                canvas.drawBitmap(EffectFragment.this.sourceBitmap, 0.0f, 0.0f, new Paint());
                // 0.4 × 2.5 = 1, so the scaled layer covers the full bitmap again.
                if (EffectFragment.this.params.layerIndex > 0) {
                    final Bitmap scaledLayer = this.getScaledLayer(EffectFragment.this.params.layerIndex);
                    final Canvas layerCanvas = new Canvas(EffectFragment.this.workBitmap);
                    this.matrix.reset();
                    // The layer was built at 0.4 scale, so it is drawn back at 2.5.
                    this.matrix.postScale(2.5f, 2.5f);
                    layerCanvas.drawBitmap(scaledLayer, this.matrix, this.paint);
                }
                // An active curve needs the blurred source, which is built here on demand.
                if (EffectFragment.this.params.curve != null && EffectFragment.this.params.curve.mode != CurveData.CurveMode.NONE
                        && EffectFragment.this.blurBitmap == null) {
                    EffectFragment.this.prepareBlur(EffectFragment.this.getActivity());
                }
                // Tilt-shift is drawn from the blurred source before the other steps, so filters
                // and adjustments then apply on top of it.
                if (EffectFragment.this.params.curve != null && EffectFragment.this.blurBitmap != null
                        && EffectFragment.this.params.curve.mode != CurveData.CurveMode.NONE) {
                    TiltShiftRenderer.draw(canvas, EffectFragment.this.blurBitmap, EffectFragment.this.workBitmap.getWidth(), EffectFragment.this.workBitmap.getHeight(), EffectFragment.this.params.curve);
                    EffectFragment.this.applyHighlightLayer(EffectFragment.this.workBitmap);
                }
                // Checked again because the steps above can take long; applyAll loads resources,
                // which needs an attached fragment.
                if (EffectFragment.this.isAdded()) {
                    this.applyAll(EffectFragment.this.workBitmap);
                    return null;
                }
                this.cancel(true);
            }
            // Clears the flag on the path where the fragment was detached from the start.
            EffectFragment.this.rendering = false;
            return null;
        }
        
        void applyAll(final Bitmap bitmap) {
            // Filter indices above 33 belong to the light filters.
            if (EffectFragment.this.params.filterIndex <= 33) {
                // Indices from 0 to 33 go through the built-in list, and 0 and 1 behave as
                // described for applyEffectByIndex.
                applyEffectByIndex(EffectFragment.this.params.filterIndex, bitmap);
            }
            else {
                if (EffectFragment.this.lightFilter == null) {
                    EffectFragment.this.lightFilter = new LightFilterHelper(EffectFragment.this.context);
                }
                // Index 34 becomes light filter 0, 35 becomes 1, and so on.
                EffectFragment.this.lightFilter.applyFilter(bitmap, EffectFragment.this.params.filterIndex - 34);
            }
            // Adjustments run only when some value is off neutral. Neutral is 0 for brightness,
            // contrast, temperature, tint, sharpness and highlights, 1 for saturation and 50 for
            // the shadows slider.
            if (EffectFragment.this.params.brightness != 0 || EffectFragment.this.params.contrast != 0
                    || EffectFragment.this.params.warmth != 0 || EffectFragment.this.params.getSaturation() != 1.0f
                    || EffectFragment.this.params.tint != 0 || EffectFragment.this.params.sharpness != 0.0f
                    || EffectFragment.this.params.highlights != 0.0f || EffectFragment.this.params.getShadow() != 50) {
                // Skips the full per-pixel pass when every value is neutral.
                this.adjustBitmap(bitmap);
            }
            // A blur amount of 0 or less skips the blur.
            if (EffectFragment.this.params.blur > 0.0f) {
                applyTextureLayer(bitmap, 18, EffectFragment.this.params.blur);
            }
            // Decoded again on every render and rotated to match the source's orientation.
            final Bitmap overlay = EffectFragment.this.loadOverlayBitmap(EffectFragment.this.params.overlayIndex);
            if (overlay != null && !overlay.isRecycled()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || effectModeFor(EffectFragment.this.overlayAdapter.getSelectedPosition()) != 0) {
                    EffectFragment.this.blendLayers(overlay, bitmap, effectModeFor(EffectFragment.this.params.overlayIndex));
                }
                else {
                    blendLegacy(overlay, bitmap, effectModeFor(EffectFragment.this.params.overlayIndex));
                }
            }
            // The texture goes on after the overlay and before the border.
            EffectFragment.this.applyTexture(bitmap, EffectFragment.this.params.texture, false);
            // With an external limit listener set, the border is left to the host.
            if (EffectFragment.this.lookoutLimitListener == null) {
                EffectFragment.this.applyBorder(bitmap, EffectFragment.this.params.borderIndex, false);
            }
            final Canvas canvas = new Canvas(bitmap);
            if (EffectFragment.this.params.filterIndex < 2) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
            }
        }
        
        void adjustBitmap(final Bitmap bitmap) {
            // Shadows are passed as getShadow()−50, so the neutral slider value of 50 becomes 0,
            // and the range becomes −50 to 50.
            applyAdjustments(bitmap, EffectFragment.this.params.brightness, EffectFragment.this.params.contrast, EffectFragment.this.params.warmth, EffectFragment.this.params.getSaturation(), EffectFragment.this.params.tint, EffectFragment.this.params.sharpness, EffectFragment.this.params.highlights, EffectFragment.this.params.getShadow() - 50);
        }
        
        @Override
        protected void onPostExecute(final Void result) {
            // Any exception from dismiss, for example while no dialog exists, is ignored.
            EffectFragment.this.rendering = false;
            try {
                EffectFragment.this.progressDialog.dismiss();
            }
            catch (Exception ex) {}
            // Delivers the result only to an attached fragment; resultListener is called without a
            // null check, so it must already be set.
            if (EffectFragment.this.isAdded()) {
                EffectFragment.this.resultListener.onResult(EffectFragment.this.workBitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog, creating it on first use with the fragment's context.
            EffectFragment.this.rendering = true;
            try {
                if (EffectFragment.this.progressDialog == null) {
                    EffectFragment.this.progressDialog = new ProgressDialog(EffectFragment.this.context);
                }
                EffectFragment.this.progressDialog.show();
            }
            catch (Exception ex) {}
        }
    }
    
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int value, final boolean fromUser) {
            // The hint view and its layout parameters are looked up once and then kept.
            if (EffectFragment.this.seekHint == null) {
                EffectFragment.this.seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            if (EffectFragment.this.hintLayoutParams == null) {
                EffectFragment.this.hintLayoutParams = (LinearLayout.LayoutParams)EffectFragment.this.seekHint.getLayoutParams();
            }
            // Keep the value hint centred above the seek bar thumb.
            final Rect bounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
            // The hint text is set first, because its bounds are measured from the new text.
            EffectFragment.this.seekHint.setText(String.valueOf(value));
            EffectFragment.this.seekHint.getPaint().getTextBounds(EffectFragment.this.seekHint.getText().toString(), 0, EffectFragment.this.seekHint.getText().length(), EffectFragment.this.textBounds);
            // Centres the hint over the thumb: a thumb centre of 300 with 40-px text gives a left
            // margin of 280.
            EffectFragment.this.hintLayoutParams.setMargins(bounds.centerX() - EffectFragment.this.textBounds.width() / 2, 0, 0, 0);
            EffectFragment.this.seekHint.setLayoutParams(EffectFragment.this.hintLayoutParams);
            // Only stores the value; a drag renders once, when the touch stops.
            if (EffectFragment.this.params.adjustMode == 0) {
                EffectFragment.this.params.setBrightness(value);
            }
            else if (EffectFragment.this.params.adjustMode == 1) {
                EffectFragment.this.params.setContrast(value);
            }
            else if (EffectFragment.this.params.adjustMode == 2) {
                EffectFragment.this.params.setWarmth(value);
            }
            else if (EffectFragment.this.params.adjustMode == 3) {
                EffectFragment.this.params.setSaturation(value);
            }
            else if (EffectFragment.this.params.adjustMode == 4) {
                EffectFragment.this.params.setTint(value);
            }
            else if (EffectFragment.this.params.adjustMode == 5) {
                EffectFragment.this.params.setSharpen(value);
            }
            else if (EffectFragment.this.params.adjustMode == 6) {
                EffectFragment.this.params.setBlur(value);
            }
            else if (EffectFragment.this.params.adjustMode == 7) {
                EffectFragment.this.params.setHighlights(value);
            }
            else if (EffectFragment.this.params.adjustMode == 8) {
                EffectFragment.this.params.setShadow(value);
            }

        }
        
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            if (EffectFragment.this.seekHint == null) {
                EffectFragment.this.seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            // The hint shows only while the finger is on the slider.
            EffectFragment.this.seekHint.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (EffectFragment.this.seekHint == null) {
                EffectFragment.this.seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            EffectFragment.this.seekHint.setVisibility(View.INVISIBLE);
            // One render per drag, started after the value has been stored.
            EffectFragment.this.refreshPreview();
        }
    }
}
