/*
 * Hosts a crop screen: onStart builds a CropView from the bitmap handed to setBitmap, centers it
 * in the crop_view_container layout, and wires eleven mode buttons plus apply and cancel buttons
 * to one shared click listener. A mode click passes the same index to CropView.setMode and to
 * highlightMode, so the view's aspect ratio and the highlighted button stay in step. Apply reads
 * the crop edges from the view and passes them to the CropCallback, and cancel calls onCancel.
 * setBitmap must run before onStart for the view to get the image, and setCallback must run before
 * any apply or cancel click.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import emoji.background.photo.editor.R;

public class CropFragment extends Fragment {

    /**
     * Receives the crop result or the cancellation; apply and cancel clicks after onStart call it
     * directly, so it must be set through setCallback first.
     */
    CropCallback callback;

    /**
     * Indexed by mode number, so modeButtons[i] is the button for CropView mode i; filled in
     * onStart.
     */
    Button[] modeButtons;

    /**
     * Handed to the CropView in onStart with a sample size of 1, so the edges passed to onCrop are
     * in this bitmap's own pixels.
     */
    Bitmap bitmap;
    String sourcePath;
    String outputPath;

    Activity activity;
    Context context;

    CropView cropView;

    /**
     * One listener shared by all fourteen buttons; it forwards to myClickHandler, which tells them
     * apart by view id.
     */
    View.OnClickListener clickListener = new CropClickListener();

    /**
     * Set true in onStart() just before the CropView is built; until then, apply and cancel clicks do
     * nothing.
     */
    boolean ready = false;

    private void cancelCrop() {
        if (ready) callback.onCancel();
    }

    private void applyCrop() {
        // Coordinates are in source-image pixels, already multiplied by the view's sample size and
        // never negative. Without an image there is no crop to apply.
        if (ready && cropView.bitmap != null)
            callback.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_crop_editor,
                container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the same activity, read through getActivity; context is what onStart
        // uses to build the CropView.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
    }

    public void setCallback(CropCallback cb) {
        callback = cb;
    }

    /**
     * Unlike cancelCrop this does not wait for onStart, so it only needs setCallback to have run.
     */
    public void requestCancel() {
        callback.onCancel();
    }

    /**
     * mode indexes modeButtons and must be 0 to 10, the same number passed to setMode.
     */
    void highlightMode(int mode) {
        //deselect all
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        //keep one highlighted
        modeButtons[mode].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[mode].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class CropClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }

    }

    /**
     * Button ids button1 to button11 map in order to modes 0 to 10, and each mode click sets the
     * view's mode before highlighting. Both button_ok and button_apply_action apply the crop;
     * clicks on any other view do nothing.
     */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.button1) {
            cropView.setMode(0);
            highlightMode(0);
        } else if (view.getId() == R.id.button2) {
            cropView.setMode(1);
            highlightMode(1);
        } else if (view.getId() == R.id.button3) {
            cropView.setMode(2);
            highlightMode(2);
        } else if (view.getId() == R.id.button4) {
            cropView.setMode(3);
            highlightMode(3);
        } else if (view.getId() == R.id.button5) {
            cropView.setMode(4);
            highlightMode(4);
        } else if (view.getId() == R.id.button6) {
            cropView.setMode(5);
            highlightMode(5);
        } else if (view.getId() == R.id.button7) {
            cropView.setMode(6);
            highlightMode(6);
        } else if (view.getId() == R.id.button8) {
            cropView.setMode(7);
            highlightMode(7);
        } else if (view.getId() == R.id.button9) {
            cropView.setMode(8);
            highlightMode(8);
        } else if (view.getId() == R.id.button10) {
            cropView.setMode(9);
            highlightMode(9);
        } else if (view.getId() == R.id.button11) {
            cropView.setMode(10);
            highlightMode(10);
        } else if (view.getId() == R.id.button_ok || view.getId() == R.id.button_apply_action) {
            applyCrop();
        } else if (view.getId() == R.id.button_cancel_action) {
            cancelCrop();
        }
    }
    
    
    /**
     * onCrop receives the four edges as absolute positions within the image, so width is right
     * minus left; left 250 and right 1750 mean a crop 1500 px wide.
     */
    public static interface CropCallback{
        public void onCrop(int left, int top, int right, int bottom);
        public void onCancel();
    }

	@Override
	public void onStart() {
		super.onStart();
		// A restart keeps the crop view already in the container, with the user's crop.
		if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container))
			return;
		
			// The source path passed on is null, so the view relies on the bitmap field set
			// through setBitmap.
			sourcePath = null;
			outputPath = null;
			
			// Opens applyCrop and cancelCrop; the click listeners that call them are attached only
			// later in this method.
			ready = true;
			
			// The screen width and height size the view's padding, handles and image fit; a sample
			// size of 1 leaves getLeftPos and the other getters in bitmap pixels.
			cropView = new CropView(context, sourcePath, 
					getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
			
			//add to layout
			RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
			// Wrap-content lets CropView.onMeasure size the view to the scaled image plus its
			// padding, and the two rules center it in the container.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			       ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layout.addView(cropView, params);
		
		//action frame (mode selection)
		modeButtons = new Button[11];
		// Array order must match the mode numbers used in myClickHandler and CropView.setMode.
		modeButtons[0] = (Button) getView().findViewById(R.id.button1);
		modeButtons[1] = (Button) getView().findViewById(R.id.button2);
		modeButtons[2] = (Button) getView().findViewById(R.id.button3);
		modeButtons[3] = (Button) getView().findViewById(R.id.button4);
		modeButtons[4] = (Button) getView().findViewById(R.id.button5);
		modeButtons[5] = (Button) getView().findViewById(R.id.button6);
		modeButtons[6] = (Button) getView().findViewById(R.id.button7);
		modeButtons[7] = (Button) getView().findViewById(R.id.button8);
		modeButtons[8] = (Button) getView().findViewById(R.id.button9);
		modeButtons[9] = (Button) getView().findViewById(R.id.button10);
		modeButtons[10] = (Button) getView().findViewById(R.id.button11);

		for (int i = 0; i<modeButtons.length; i++){
			modeButtons[i].setOnClickListener(clickListener);
		}
		
		getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action)
                .setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action)
                .setOnClickListener(clickListener);

		// Starts in mode 0, the free-form crop with edge handles, with button1 highlighted.
		highlightMode(0);
		cropView.setMode(0);
		
	}

}
