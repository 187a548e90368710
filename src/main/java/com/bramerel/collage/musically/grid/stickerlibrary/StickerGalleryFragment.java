/*
 * Shows stickers in a grid grouped by category, with a drawer listing the categories; tapping a
 * drawer row swaps the grid to that group's StickerData array. stickerGroups holds catalog groups
 * first and StickerPresets.presets after them, and drawer row p loads stickerGroups[p - 1] because
 * the list has a header row at position 0. Selection lives both in each StickerData.selection and
 * in the selectedStickers list, and the header counts selectedCount plus the list size against
 * maxSelection. The OK button clears every selection flag and passes the picked stickers to the
 * StickerSelectionListener. onAttach must run first to set context, then onCreateView builds the
 * views and drawer, and onActivityCreated builds the grid.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.catalog.StickerCatalog;

import emoji.background.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {

  public interface StickerSelectionListener {
    public void onStickersSelected(StickerData[] stickers);

    public void onSelectionCleared();
  }

  /**
   * Cap on stickers picked at once; onItemClick blocks any new pick once selectedCount plus the
   * list size reaches it.
   */
  final int maxSelection = 12;
  /**
   * Gates the two OK paths: the delayed dismiss acts only when this is above zero, and the
   * listener is called only when it is zero or less.
   */
  int pendingCount = 0;
  /**
   * Last drawer position picked; it uses list positions, which include the header, so it is one
   * more than the matching stickerGroups index.
   */
  int currentGroup = defaultGroup;
  /**
   * Screen x of the toggle's right edge; onDrawerSlide uses it to move the toggle left. It stays 0
   * until measured.
   */
  int drawerWidth = 0;
  GridView gridView;
  StickerGridAdapter gridAdapter;
  android.support.v4.widget.DrawerLayout drawer;
  ListView navList;
  ImageView toggleButton;
  Animation slideInAnimation;
  Animation slideOutAnimation;
  StickerNavItem[] navItems;
  StickerSelectionListener selectionListener;
  float drawerOffset = 0;
  View.OnClickListener galleryClickListener = new GalleryClickListener();
  StickerData[][] stickerGroups;
  Context context;
  Activity activity;
  private LinearLayout gridContent;

  /**
   * Static, so it is shared by every instance. It indexes stickerGroups directly, while the drawer
   * row it matches is defaultGroup + 1.
   */
  public static int defaultGroup = 0;
  /**
   * Picked stickers in the order they were tapped; entries are removed by reference.
   */
  List<StickerData> selectedStickers = new ArrayList<>();
  View progressView;
  TextView headerText;
  /**
   * Extra count added to the list size, both in the header text and in the limit check.
   */
  int selectedCount = 0;

  public StickerGalleryFragment() {
    super();
  }

  /**
   * Copies resources rows into stickerGroups slots startIndex up to endIndex, wrapping each id in
   * a new StickerData; row idx goes to slot startIndex + idx. With 3 catalog groups, presets[0]
   * lands in slot 3. A null resources array leaves those slots null, and resources must have at
   * least endIndex - startIndex rows.
   */
  private void fillStickerGroups(int startIndex, int endIndex, int[][] resources) {
    if (resources == null) return;
    int idx = 0;
    int ii = startIndex;
    while (ii < endIndex) {
      int[] group = resources[idx];
      int size = group.length;
      stickerGroups[ii] = new StickerData[size];
      for (int j = 0; j < size; j++) {
        stickerGroups[ii][j] = new StickerData(resources[idx][j]);
      }
      idx++;
      ii++;
    }
  }

  /**
   * Needs getView() to be non-null, so it runs from onActivityCreated; it builds the groups lazily
   * and starts the grid on defaultGroup.
   */
  private void setupGrid() {
    gridView = (GridView) getView().findViewById(R.id.gridView);
    if (stickerGroups == null) {
      initStickerGroups();
    }
    gridAdapter = new StickerGridAdapter(context, stickerGroups[defaultGroup], gridView);
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(this);
  }

  /**
   * Total slots are the catalog group count, taken as 0 when the catalog returns null, plus the
   * preset count. Catalog groups fill the front slots and presets fill the rest.
   */
  private void initStickerGroups() {
    int[][] catalogGroups = StickerCatalog.getGroupIds();
    int presetsCount = StickerPresets.presets.length;
    int totalGroups = (catalogGroups == null ? 0 : catalogGroups.length) + presetsCount;
    stickerGroups = new StickerData[totalGroups][];
    int catalogGroupCount = catalogGroups == null ? 0 : catalogGroups.length;
    fillStickerGroups(0, catalogGroupCount, catalogGroups);
    fillStickerGroups(catalogGroupCount, totalGroups, StickerPresets.presets);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
    progressView = view.findViewById(R.id.progress_download);
    if (progressView != null) {
      progressView.setVisibility(View.INVISIBLE);
    }
    headerText = (TextView) view.findViewById(R.id.textView_header);
    headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));
    view.findViewById(R.id.imb_fragment_sticker_menu).setOnClickListener(galleryClickListener);
    gridContent = (LinearLayout) view.findViewById(R.id.grid_content_layout);
    if ("EmojiBackgroundPhotoEditor".equals("FontStudioOverlay")) {
      gridContent.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(
          context, R.color.sticker_bar_background_font_studio_project));
    }
    view.findViewById(R.id.sticker_gallery_ok).setOnClickListener(galleryClickListener);
    toggleButton = (ImageView) view.findViewById(R.id.toggle_button);
    slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
    slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
    slideInAnimation.setFillAfter(true);
    slideOutAnimation.setFillAfter(true);
    toggleButton.setOnTouchListener(new TouchDrawerListener());
    // Posted so the toggle is measured after layout; before layout its width and screen position
    // are still zero.
    toggleButton.post(new ComputeOffsetTask());
    loadNavItems();
    StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
    drawer = (android.support.v4.widget.DrawerLayout) view.findViewById(R.id.layout_gallery_fragment_drawer);
    navList = (ListView) view.findViewById(R.id.sticker_nav_drawer);
    // The header is added before setAdapter and is not selectable, which moves every category row
    // to position index + 1.
    navList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
    navList.setAdapter(navAdapter);
    navList.setItemChecked(defaultGroup + 1, true);
    navList.setOnItemClickListener(new NavItemClickListener());
    drawer.setDrawerListener(new DrawerSlideListener());
    return view;
  }

  /**
   * By the time super.onAttach returns, getActivity() is set, so both fields hold the host
   * activity.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.context = getActivity();
    this.activity = getActivity();
  }

  public void setSelectionListener(StickerSelectionListener l) {
    selectionListener = l;
  }

  /**
   * When the menu is hidden, the grid is redrawn so selection marks follow the StickerData flags.
   * gridAdapter is set whenever gridView is, because setupGrid assigns both.
   */
  @Override public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    if (gridView != null && !menuVisible) {
      gridAdapter.notifyDataSetChanged();
      gridView.invalidateViews();
    }
  }

  /**
   * Right edge = left x on screen + width; a toggle at x 20 with width 60 gives 80.
   */
  void measureToggleOffset() {
    int[] pos = new int[2];
    toggleButton.getLocationOnScreen(pos);
    drawerWidth = pos[0] + toggleButton.getWidth();
  }

  /**
   * When drawer.isDrawerOpen(Gravity.LEFT) is true, all selections are reset and the listener is
   * notified, so selectionListener must be set. Otherwise drawer.openDrawer(navList) is called.
   */
  public void onMenuClicked() {
    boolean drawerOpen = drawer.isDrawerOpen(Gravity.LEFT);
    if (drawerOpen) {
      for (StickerData[] stickerGroup : stickerGroups) {
        for (StickerData stickerData : stickerGroup) {
          stickerData.selection = 0;
        }
      }
      selectedStickers.clear();
      // Passing the current count back only redraws the header, which now shows selectedCount plus
      // an empty list.
      setSelectedCount(selectedCount);
      gridAdapter.notifyDataSetChanged();
      selectionListener.onSelectionCleared();
    } else {
      drawer.openDrawer(navList);
    }
  }

  /**
   * Built once. External catalog items come first, then 11 built-in rows with ids 101 to 111; with
   * 4 externals the array has 15 entries and the built-ins fill indices 4 to 14.
   */
  void loadNavItems() {
    if (navItems == null) {
      StickerNavItem[] externals = StickerCatalog.getNavItems(context);
      int offset = 0;
      if (externals != null) {
        int externalCount = externals.length;
        navItems = new StickerNavItem[externalCount + 11];
        while (offset < externals.length) {
          navItems[offset] = externals[offset];
          offset++;
        }
        offset = externalCount;
      } else {
        navItems = new StickerNavItem[11];
      }
      navItems[offset + 0] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_accessory),
              R.drawable.list_accessory, 101);
      navItems[offset + 1] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_cat_face),
              R.drawable.list_cat_face_44, 102);
      navItems[offset + 2] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_dog_face),
              R.drawable.list_dog_face, 103);
      navItems[offset + 3] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_emoji),
              R.drawable.list_emoji, 104);
      navItems[offset + 4] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_monster),
              R.drawable.list_monster, 105);
      navItems[offset + 5] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_glasses),
              R.drawable.list_glasses, 106);
      navItems[offset + 6] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_hat),
              R.drawable.list_hat_18, 107);
      navItems[offset + 7] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown),
              R.drawable.list_flower_crown_17, 108);
      navItems[offset + 8] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_rainbow),
              R.drawable.list_rainbow_05, 109);
      navItems[offset + 9] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_text),
              R.drawable.list_text_04, 110);
      navItems[offset + 10] =
          new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_others),
              R.drawable.list_other_48, 111);
      // Only when there are no externals do indices 3, 4 and 9 (emoji, monster, text) get the new
      // badge.
      if (externals == null) {
        navItems[9].isNew = true;
        navItems[4].isNew = true;
        navItems[3].isNew = true;
      }
    }
  }

  void prepareViews() {
  }

  /**
   * selectedCount + size() is evaluated as int addition before the string is appended, so a count
   * of 2 with 3 listed shows 5 followed by the formatted text.
   */
  public void setSelectedCount(int count) {
    selectedCount = count;
    if (headerText != null) {
      headerText.setText(
          selectedCount
              + selectedStickers.size()
              + String.format(getString(R.string.sticker_items_selected), maxSelection));
    }
  }

  /**
   * Views exist here, so the grid can be built; the drawer then opens on its own 600 ms later.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setupGrid();
    prepareViews();

    if (drawer != null) {
      drawer.postDelayed(new DrawerOpenTask(), 600);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override public void onStart() {
    super.onStart();
  }

  /**
   * The limit blocks only adding: when the total is at least maxSelection and the tapped sticker
   * is unselected, a dialog appears and nothing changes. For example, 2 plus 10 listed reaches 12,
   * so a new pick is refused, but deselecting still works. A selection of 0 becomes 1 and any
   * other value resets to 0. The tapped row's icon is updated in place, and the list and header
   * follow the new flag.
   */
  @Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    if (selectedCount + selectedStickers.size() >= maxSelection
        && gridAdapter.data[position].selection == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
      builder.setPositiveButton("OK", new NoOpDialogClickListener());
      AlertDialog dialog = builder.create();
      dialog.show();
      return;
    }
    // select
    if (gridAdapter.data[position].selection == 0) {
      gridAdapter.data[position].selection++;
    } else {
      gridAdapter.data[position].selection = 0;
    }

    ImageView selectedIcon = (ImageView) view.findViewById(R.id.image_view_item_selected);
    if (selectedIcon.getVisibility() == View.INVISIBLE) {
      if (gridAdapter.data[position].selection == 1) {
        selectedIcon.setVisibility(View.VISIBLE);
      }
    }

    if (selectedIcon.getVisibility() == View.VISIBLE) {
      if (gridAdapter.data[position].selection == 0) {
        selectedIcon.setVisibility(View.INVISIBLE);
      }
    }

    StickerData sd = gridAdapter.data[position];
    if (gridAdapter.data[position].selection != 1) {
      for (int i = 0; i < selectedStickers.size(); i++) {
        if (selectedStickers.get(i) == sd) {
          selectedStickers.remove(i);
          break;
        }
      }
    } else {
      selectedStickers.add(gridAdapter.data[position]);
    }
    headerText.setText(selectedCount + selectedStickers.size()
        + String.format(getString(R.string.sticker_items_selected), maxSelection));
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Opens the drawer when run; onActivityCreated posts it with a delay.
   */
  class DrawerOpenTask implements Runnable {

    @Override public void run() {
      drawer.openDrawer(navList);
    }
  }

  /**
   * Measures the toggle offset when run, after the toggle has been laid out.
   */
  class ComputeOffsetTask implements Runnable {

    @Override public void run() {
      measureToggleOffset();
    }
  }

  /**
   * Leaves the button's default behaviour, which dismisses the dialog.
   */
  class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface di, int i) {
      // NO OP
    }
  }

  class DrawerSlideListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
    @Override public void onDrawerStateChanged(int newState) {
      if (newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
        drawer.isDrawerOpen(Gravity.LEFT);
      }
    }

    @SuppressLint("NewApi") @Override public void onDrawerOpened(View drawerView) {

    }

    /**
     * Moves the toggle left by slideOffset times drawerWidth, measuring first if the width is not
     * known yet. With width 80, a half-open drawer puts the toggle at x -40 and a fully open one
     * at -80. setX exists only from API 11, hence the version check.
     */
    @SuppressLint("NewApi") @Override public void onDrawerSlide(View drawerView, float slideOffset) {
      if (drawerWidth <= 0) {
        measureToggleOffset();
      }
      drawerOffset = -slideOffset * drawerWidth;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        toggleButton.setX(drawerOffset);
      }
    }

    @SuppressLint("NewApi") @Override public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
    }
  }

  /**
   * Closes the drawer, then swaps the grid data only when the position changed, using position - 1
   * to skip the header, and scrolls back to the top.
   */
  class NavItemClickListener implements AdapterView.OnItemClickListener {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      drawer.closeDrawer(navList);
      if ("EmojiBackgroundPhotoEditor".equals("FontStudioOverlay")) {
        gridContent.setBackgroundColor(position == 1
            ? android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project)
            : android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background));
      }
      if (currentGroup != position) {
        if (stickerGroups == null)
          initStickerGroups();
        gridAdapter.setData(stickerGroups[position - 1]);
        gridView.smoothScrollToPosition(0);
        gridAdapter.notifyDataSetChanged();
      }
      currentGroup = position;
    }
  }

  class TouchDrawerListener implements View.OnTouchListener {

    /**
     * Any touch event on the toggle, down, move or up, opens the drawer; returning true consumes
     * the events, so no click is fired.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
      drawer.openDrawer(navList);
      return true;
    }
  }

  class GalleryClickListener implements View.OnClickListener {

    /**
     * Runs 30 s after OK. It hides the fragment only when pendingCount is above zero and the
     * fragment is still attached; commitAllowingStateLoss lets the hide go through even after
     * state has been saved.
     */
    class DelayedDismissTask implements Runnable {
      @Override public void run() {
        if (pendingCount > 0) {
          if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
          }
          if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
          }
        }
      }
    }

    @Override public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.imb_fragment_sticker_menu) {
        onMenuClicked();
      }
      if (id == R.id.sticker_gallery_ok) {
        new Handler().postDelayed(new DelayedDismissTask(), 30000L);

        // Flags are reset across every group first; the list still holds the same objects, so they
        // are copied into the array before the list is cleared.
        for (StickerData[] group : stickerGroups) {
          for (StickerData stickerData : group) {
            stickerData.selection = 0;
          }
        }
        int count = selectedStickers.size();

        StickerData[] selected = new StickerData[count];

        for (int idx = 0; idx < count; idx++) {
          selected[idx] = selectedStickers.get(idx);
        }
        selectedStickers.clear();
        // With no listener the fragment just hides itself; with one, the listener gets the array
        // when pendingCount is zero or less.
        if (selectionListener == null) {
          getActivity().getSupportFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
        } else {
          for (StickerData stickerData : selected) {
            if (stickerData.locked) {
              continue;
            }
          }

          if (pendingCount <= 0) {
            if (progressView != null) {
              progressView.setVisibility(View.INVISIBLE);
            }
            if (selectionListener != null) {
              selectionListener.onStickersSelected(selected);
            } else {
              getActivity().getSupportFragmentManager().beginTransaction().hide(StickerGalleryFragment.this).commitAllowingStateLoss();
            }
          }
        }
      }
    }
  }
}
