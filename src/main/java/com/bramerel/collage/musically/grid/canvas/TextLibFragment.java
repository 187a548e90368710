/*
 * A fragment that edits one TextItem. It starts from a copy of the item passed in the arguments
 * under "text_data", or from a default placed near the screen centre, and keeps the item and a
 * CustomEditText preview in step as the user types, picks fonts and colours, changes opacity or
 * cycles alignment. A toolbar swaps the soft keyboard for one of three grid panels at a time. The
 * apply button hands the item to the registered TextItemListener unless the text is empty or still
 * the placeholder. The inner listeners all share textItem, textEditor and the views found in
 * onCreateView, so that method must run before any of them fires.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import emoji.background.photo.editor.R;

public class TextLibFragment extends android.support.v4.app.Fragment {
    Activity activity;
    /**
     * Panel ids 0 to 3 are compared in showPanel and also serve as indexes into toolbarButtons.
     */
    int PANEL_BACKGROUND_COLOR = 3;
    int PANEL_COLOR = 2;
    int PANEL_FONT = 1;
    int PANEL_NONE = 0;
    TextItem textItem;
    CustomEditText textEditor;
    /**
     * Alignment index: 0 left, 1 centre, 2 right, as applyTextAlign decodes it; the align button
     * advances it modulo 3.
     */
    int textAlign = 0;
    View colorPanel;
    View backgroundColorPanel;
    GridView fontGrid;
    GridView colorGrid;
    GridView backgroundColorGrid;
    FontListAdapter fontAdapter;

    ImageView colorButton;

    ImageView bgColorButton;

    ImageView fontButton;

    ImageView keyboardButton;
    ImageView alignButton;
    ImageView okButton;

    /**
     * May be null; apply then only hides the keyboard.
     */
    TextItemListener textItemListener;
    /** Added when the view is made, removed when it is destroyed. */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface TextItemListener {
        void onTextApplied(TextItem textItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_canvas_textiew,container,false);
        activity = getActivity();
        SeekBar colorOpacitySeekbar = (SeekBar) view.findViewById(R.id.seekbar_text_color_opacity);
        // Both seek bars share one listener, which tells them apart by view id.
        colorOpacitySeekbar.setOnSeekBarChangeListener(this.opacitySeekListener);
        SeekBar backgroundColorOpacitySeekBar = (SeekBar) view.findViewById(R.id.seekbar_text_background_color_opacity);
        backgroundColorOpacitySeekBar.setOnSeekBarChangeListener(this.opacitySeekListener);
        this.keyboardButton = (ImageView) view.findViewById(R.id.text_lib_keyboard);
        this.fontButton = (ImageView) view.findViewById(R.id.text_lib_font);
        this.colorButton = (ImageView) view.findViewById(R.id.text_lib_color);
        this.bgColorButton = (ImageView) view.findViewById(R.id.text_lib_bg_color);
        this.alignButton = (ImageView) view.findViewById(R.id.text_lib_align);
        this.okButton = (ImageView) view.findViewById(R.id.text_lib_ok);
        // Each toolbar button is stored at the index of the panel it opens, so
        // highlightToolbarButton can mark it by panel id; align and ok are not in the array.
        this.toolbarButtons[PANEL_NONE] = this.keyboardButton;
        this.toolbarButtons[PANEL_FONT] = this.fontButton;
        this.toolbarButtons[PANEL_COLOR] = this.colorButton;
        this.toolbarButtons[PANEL_BACKGROUND_COLOR] = this.bgColorButton;
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.bgColorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.okButton.setOnClickListener(this.toolbarClickListener);
        this.textEditor = (CustomEditText) view.findViewById(R.id.text_lib_edittext);
        // OR-ing keeps the input type bits set by the layout and adds the no-suggestions and
        // filter flags.
        this.textEditor.setInputType(this.textEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "text_data" entry builds a default item; a present one is copied into a
            // new TextItem with copyFrom.
            TextItem savedTextItem = (TextItem) bundle.getSerializable("text_data");
            if (savedTextItem == null) {
                // The default uses the myFontSize dimension and centres the placeholder's measured
                // width. Example: screen width 1080 and bounds width 301 give 301/2 = 150 in
                // integer division, so x = 540 − 150 = 390; a screen height of 1920 gives y = 640.
                TextItem defaultTextItem = new TextItem(this.activity.getResources().getDimension(R.dimen.myFontSize));
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                String dummyText = "Preview Text";
                Rect bounds = new Rect();
                defaultTextItem.paint.getTextBounds(dummyText, 0, dummyText.length(), bounds);
                defaultTextItem.x = (screenWidth / 2.0f) - (bounds.width() / 2);
                defaultTextItem.y = screenHeight / 3.0f;
                this.textEditor.setText("");
                this.textItem = new TextItem();
                this.textItem.copyFrom(defaultTextItem);
            } else {
                this.textItem = new TextItem();
                this.textItem.copyFrom(savedTextItem);
                // The placeholder is never put into the editor, so the user starts from an empty
                // field rather than having to delete it.
                if (!this.textItem.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textItem.text, TextView.BufferType.EDITABLE);
                }
                // Alignment is read back from the item's paint, which also sets the editor gravity
                // and the align icon to match.
                applyTextAlign(TextAlignResolver.resolve(this.textItem.paint));
                this.textEditor.setTextColor(this.textItem.paint.getColor());
                if (!this.textItem.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textItem.text);
                }
                String fontName = this.textItem.getFontName();
                if (fontName != null) {
                    // The stored font name is applied to the item again, and the editor only takes
                    // the typeface if FontLoader returns one.
                    this.textItem.applyFont(fontName,this.activity);
                    Typeface typeface = FontLoader.load(this.activity,fontName);
                    if (typeface != null) {
                        this.textEditor.setTypeface(typeface);
                    }
                } 
                // setProgress can fire onProgressChanged, which writes these same opacity values
                // back into the item and the editor.
                backgroundColorOpacitySeekBar.setProgress(this.textItem.getBackgroundOpacity());
                colorOpacitySeekbar.setProgress(this.textItem.paint.getAlpha());
                this.textEditor.setBackgroundColor(this.textItem.getBackgroundColor());
            }
        } 
        colorPanel = view.findViewById(R.id.gridViewColorContainer);
        backgroundColorPanel = view.findViewById(R.id.gridViewBackgroundColorContainer);
        fontGrid = (GridView) view.findViewById(R.id.gridview_font);
        // The font grid shows FontNames.NAMES, and FontItemClickListener maps a clicked position
        // straight back into that array.
        fontAdapter = new FontListAdapter(this.activity, R.layout.item_row_grid, FontNames.NAMES);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new FontItemClickListener());
        final RelativeLayout textLibContainer = (RelativeLayout) view.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.text_lib_main_layout);
        // Resize the container to the height covered by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mainHeight = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = mainHeight - (rect.bottom - rect.top);
                // The keyboard height is the part of the main layout outside the visible window
                // frame. Values of 150 or less are ignored, and an unchanged height skips
                // requestLayout, since each layout pass calls this listener again. Example: height
                // 1800 and visible frame 0 to 1100 give 700, so the container becomes 700 high.
                if (keyboardHeight > 150 && textLibContainer.getLayoutParams().height != keyboardHeight) {
                    textLibContainer.getLayoutParams().height = keyboardHeight;
                    textLibContainer.requestLayout();
                }
            }
        });
        this.textEditor.requestFocus();
        // The watcher is attached after the setText calls above, so restoring text does not pass
        // through it.
        this.textEditor.addTextChangedListener(new TextChangeWatcher());
        this.textEditor.setFocusableInTouchMode(true);
        this.textEditor.setOnTouchListener(new EditorTouchListener());
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.textEditor, 0);
        this.backgroundColorGrid = (GridView) view.findViewById(R.id.gridViewBackgroundColor);
        // Each colour grid's item at a position is read as an Integer colour by its click
        // listener.
        this.backgroundColorGrid.setAdapter(new ColorSwatchAdapter(this.activity, TextItem.DEFAULT_BACKGROUND_COLOR));
        this.backgroundColorGrid.setOnItemClickListener(new BackgroundColorItemClickListener());
        this.colorGrid = (GridView) view.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorSwatchAdapter(this.activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new TextColorItemClickListener());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setTextItemListener(TextItemListener textItemListener) {
        this.textItemListener = textItemListener;
    }


    View[] toolbarButtons = new View[4];

    /**
     * All four buttons are reset to the selector background, then only the chosen one gets the
     * pressed colour. The index must lie in 0 to 3.
     */
    void highlightToolbarButton(int index) {
        if (this.toolbarButtons != null) {
            for (View view : this.toolbarButtons) {
                view.setBackgroundResource(R.drawable.text_lib_toolbar_button_selector);
            }
            this.toolbarButtons[index].setBackgroundResource(R.color.text_lib_toolbar_button_bg_pressed);
        }
    }

    /**
     * Exactly one of the three panels is visible at a time, or none for PANEL_NONE. Any other
     * value returns before highlighting, leaving the views unchanged.
     */
    void showPanel(int panel) {
        int index;
        if (panel == this.PANEL_NONE) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundColorPanel.setVisibility(View.GONE);
            index = this.PANEL_NONE;
        } else if (panel == this.PANEL_FONT) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundColorPanel.setVisibility(View.GONE);
            index = this.PANEL_FONT;
        } else if (panel == this.PANEL_COLOR) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.VISIBLE);
            this.backgroundColorPanel.setVisibility(View.GONE);
            index = this.PANEL_COLOR;
        } else if (panel != this.PANEL_BACKGROUND_COLOR) {
            return;
        } else {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundColorPanel.setVisibility(View.VISIBLE);
            index = this.PANEL_BACKGROUND_COLOR;
        }
        highlightToolbarButton(index);
    }

    /**
     * Stores the index, then sets three things together: editor gravity, paint alignment and the
     * button icon. Any value other than 1 or 2 falls back to left.
     */
    void applyTextAlign(int textAlign) {
        this.textAlign = textAlign;
        Paint.Align textAlignment = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;
        int resId = R.drawable.ic_text_lib_align_left;
        if (textAlign == 1) {
            resId = R.drawable.ic_text_lib_align_center;
            textAlignment = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
        }
        if (textAlign == 2) {
            resId = R.drawable.ic_text_lib_align_right;
            textAlignment = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
        }
        this.textEditor.setGravity(gravity);
        this.textItem.paint.setTextAlign(textAlignment);
        this.alignButton.setImageResource(resId);
    }

    class EditorTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting a finger on the editor closes any open panel. Returning false lets the
            // editor still handle the touch for focus and cursor placement.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showPanel(TextLibFragment.this.PANEL_NONE);
            }
            return false;
        }
    }

    class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress outside 0 to 255 is ignored. setAlpha changes only the alpha byte of the
            // paint colour, so getColor hands the editor the colour with its new opacity.
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    textItem.paint.setAlpha(progress);
                    textEditor.setTextColor(textItem.paint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                textItem.setBackgroundOpacity(progress);
                textEditor.setBackgroundColor(textItem.getBackgroundColor());
            }
        }
    }

    class TextColorItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The swatch colour goes through textItem.resolveTextColor, and the editor shows
            // whatever that returns.
            textEditor.setTextColor(textItem.resolveTextColor(((Integer) TextLibFragment.this.colorGrid.getItemAtPosition(position)).intValue()));
        }
    }

    class FontItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the typeface fails to load, the editor keeps its current face, but the item still
            // receives the font name.
            Typeface fontTypeface = FontLoader.load(TextLibFragment.this.activity, FontNames.NAMES[position]);
            if (fontTypeface != null) {
                TextLibFragment.this.textEditor.setTypeface(fontTypeface);
            }
            TextLibFragment.this.textItem.applyFont(FontNames.NAMES[position],TextLibFragment.this.activity);
        }
    }

    class BackgroundColorItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item takes the colour first, and the editor then shows the item's own background
            // colour.
            textItem.setBackgroundColor(((Integer) TextLibFragment.this.backgroundColorGrid.getItemAtPosition(position)).intValue());
            textEditor.setBackgroundColor(textItem.getBackgroundColor());
        }
    }

    class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text;
            // compareToIgnoreCase("") is zero only for an empty string, so clearing the editor
            // stores the placeholder and textItem.text never becomes empty here.
            if (s.toString().compareToIgnoreCase("") != 0) {
                text = s.toString();
            } else {
                text = "Preview Text";
            }
            textItem.text = text;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Both listeners are created at field initialisation, so they already exist when onCreateView
     * attaches them.
     */
    View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    SeekBar.OnSeekBarChangeListener opacitySeekListener = new OpacitySeekListener();

    class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.text_lib_font) {
                ((InputMethodManager) TextLibFragment.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                TextLibFragment.this.showPanel(TextLibFragment.this.PANEL_FONT);
            } else if (id == R.id.text_lib_keyboard) {
                // Closes the panels, then toggles the keyboard.
                showPanel(TextLibFragment.this.PANEL_NONE);
                ((InputMethodManager) TextLibFragment.this.activity.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                ((InputMethodManager) TextLibFragment.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                TextLibFragment.this.showPanel(TextLibFragment.this.PANEL_COLOR);
            } else if (id == R.id.text_lib_bg_color) {
                ((InputMethodManager) TextLibFragment.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                TextLibFragment.this.showPanel(TextLibFragment.this.PANEL_BACKGROUND_COLOR);
            } else if (id == R.id.text_lib_align) {
                // Example: textAlign 2 becomes 3, 3 % 3 = 0 selects left, and applyTextAlign
                // stores 0, so the field stays within 0 to 2.
                TextLibFragment.this.textAlign++;
                applyTextAlign(TextLibFragment.this.textAlign % 3);
            } else if (id == R.id.text_lib_ok) {
                String text = textItem.text;
                // The placeholder match is case-insensitive, so text equal to "preview text" in
                // any case is rejected as if nothing were typed.
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                    // Re-reads the activity if the field is null so the toast has a context.
                    if (TextLibFragment.this.activity == null) {
                        TextLibFragment.this.activity = TextLibFragment.this.getActivity();
                    }
                    String toastText = TextLibFragment.this.getString(R.string.canvas_text_enter_text);
                    Toast toast = Toast.makeText(TextLibFragment.this.activity, toastText, Toast.LENGTH_LONG);
                    // The toast is centred on screen, with half its default offsets.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }
                if (text.length() == 0) {
                    textItem.text = "Preview Text";
                } else {
                    textItem.text = text;
                }
                if (textItemListener != null) {
                    // The listener receives this fragment's own textItem object.
                    textItemListener.onTextApplied(textItem);
                }
                ((InputMethodManager) TextLibFragment.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard is forced open here only while the fragment is already visible.
        if(isVisible()) {
            ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
            imm.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor regains focus each time the fragment resumes, so typing goes back to it.
        textEditor.requestFocus();
    }

    @Override
    public void onDestroyView() {
        // The listener removal runs before super.onDestroyView.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Every entry in the font adapter's list is set to null, then the list itself is dropped;
        // both steps are skipped when the adapter or list is already null.
        if (fontAdapter != null) {
            if (fontAdapter.items != null) {
                int len = fontAdapter.items.size();
                for(int i = 0; i < len; i++)
                    fontAdapter.items.set(i,null);
            }
            fontAdapter.items = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
