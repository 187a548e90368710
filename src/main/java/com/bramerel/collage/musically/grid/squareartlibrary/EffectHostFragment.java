/*
 * Hosts an EffectFragment as a child fragment and shows its preview in an ImageView, under a
 * header whose title depends on whether a panel inside the child is open. The child reports back
 * through three hooks: ResultHandler stores and shows each result, StateHandler sets header
 * visibility and restores the title, and the ChangeListener sets titleChanged and shows the
 * panel's title. myClickHandler receives button clicks. Apply and cancel either close the open
 * panel through the child, or end the session with resetAndSync followed by the ApplyListener. All
 * other ids are passed to the child. setBitmap can run before the view exists, and
 * onActivityCreated then shows the stored bitmap.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import emoji.background.photo.editor.R;

public class EffectHostFragment extends Fragment {
    EffectFragment effectFragment;
    ImageView imageView;
    Bitmap bitmap;
    View filterHeader;

    /**
     * Must be set before apply or cancel is pressed with no panel open, because it is called
     * without a null check.
     */
    ApplyListener applyListener;
    /**
     * Set to true when the child reports a panel change. It goes back to false when the child
     * becomes active again or after apply or cancel is handled.
     */
    private boolean titleChanged;
    private TextView titleView;
    /**
     * Stays null until the child delivers its first result. While it is null, apply behaves like
     * cancel.
     */
    Bitmap resultBitmap;


    Activity activity;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_effect, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView1);
        filterHeader = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleView = (TextView) view.findViewById(R.id.txt_fragment_effect_title);
        // The flag is always false from here. A child already present under the tag is reused, and
        // only its flag is set again.
        setupEffectFragment(false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();


    }

    /**
     * Before the view exists, the bitmap is only stored. Otherwise the fragment takes it through
     * releaseBlur, so no blur of an earlier source stays.
     */
    public void setBitmap(Bitmap bitmap, EffectParams params) {
        this.bitmap = bitmap;
        if (imageView != null) imageView.setImageBitmap(bitmap);
        if (effectFragment != null) {
            effectFragment.releaseBlur(this.bitmap);
            if (params != null)
                effectFragment.setParams(params);
        }
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public boolean updateHeader() {

        // This method only ever makes the header visible. Hiding it is left to StateHandler.
        boolean visible = effectFragment != null && effectFragment.isVisible() && effectFragment.shouldShowHeader();
        if (visible) {
            filterHeader.setVisibility(View.VISIBLE);
        }
        return visible;
    }

    public interface ChangeListener {
        void onChange(int panel);
    }

    public interface StateListener {
        void onStateChanged(boolean active);
    }


    public interface ApplyListener {
        public void onCancel();

        public void onApply(Bitmap result, EffectParams params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageView.setImageBitmap(bitmap);
    }

    class ResultHandler implements EffectFragment.ResultListener {
        @Override
        public void onResult(Bitmap result) {
            imageView.setImageBitmap(result);
            resultBitmap = result;
        }
    }

    class StateHandler implements StateListener {
        @Override
        public void onStateChanged(boolean active) {
            filterHeader.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            // Active again means the panel is closed: the header names the screen and its apply
            // and cancel leave it.
            if (active) {
                titleChanged = false;
                titleView.setText(getString(R.string.fragment_effect_title));
            }
        }
    }


    void setupEffectFragment(boolean isVip) {
        if (effectFragment == null) {
            // Looking up the child by tag reuses a child fragment that the manager already holds
            // instead of adding a second one.
            effectFragment = (EffectFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setShowNavigation(false);
                effectFragment.setStaticFlag(isVip);
                // The child receives this fragment's own arguments.
                effectFragment.setArguments(getArguments());
                effectFragment.setChangeListener(new EffectHostFragment.ChangeListener() {
                    @Override
                    public void onChange(int panel) {
                        titleChanged = true;
                        titleView.setText(effectFragment.getButtonTitle(panel));
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, effectFragment, "MY_FRAGMENT").commit();
            } else {
                effectFragment.setStaticFlag(isVip);
            }
            // The show transaction runs on both paths, so a reused child that was hidden becomes
            // visible.
            getChildFragmentManager().beginTransaction().show(effectFragment).commit();
            // The listeners are set on both paths because the handlers refer to this instance's
            // views and fields.
            effectFragment.setResultListener(new ResultHandler());
            effectFragment.setStateListener(new StateHandler());
        }
    }

    public void myClickHandler(View view) {
        if (view.getId() == R.id.button_apply_filter) {

            // No panel is open, so the button ends the whole session.
            if (!titleChanged) {
                if (resultBitmap == null) {
                    effectFragment.resetAndSync();
                    applyListener.onCancel();
                } else {
                    // Copied before resetAndSync runs, so the listener gets the params as they
                    // stood at apply time.
                    EffectParams effectParams = new EffectParams(effectFragment.params);

                    effectFragment.resetAndSync();
                    applyListener.onApply(resultBitmap, effectParams);
                }
            } else {
                // With a panel open, the button only closes it through the child and restores the
                // screen title. The ApplyListener is not called.
                titleView.setText(getString(R.string.fragment_effect_title));
                effectFragment.discardPanel();
            }
        } else if (view.getId() == R.id.button_lib_cancel) {
            if (!titleChanged) {
                effectFragment.resetAndSync();
                applyListener.onCancel();
            } else {
                titleView.setText(getString(R.string.fragment_effect_title));
                effectFragment.confirmPanel();
            }
        } else {

            // The header is looked up from the root view if the field has not been set yet.
            if (filterHeader == null)
                filterHeader = getView().findViewById(R.id.full_fragment_apply_filter_header);

            switch (view.getId()) {
                case R.id.tilt_ok:
                case R.id.tilt_cancel:
                case R.id.button_auto_set_parameters:
                case R.id.button_filter_reset:
                    // These four ids make the header visible before the child handles the click.
                    filterHeader.setVisibility(View.VISIBLE);
            }
            effectFragment.onButtonClicked(view.getId());
            // Returning here leaves titleChanged as it was, since these clicks do not finish a
            // panel or the session.
            return;
        }

        titleChanged = false;

    }

    /**
     * Clears the Fragment field mChildFragmentManager by reflection after the superclass call. If
     * the field is missing or inaccessible, a RuntimeException is thrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }


}
