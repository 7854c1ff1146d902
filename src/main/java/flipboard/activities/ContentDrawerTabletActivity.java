/*
 * Adds a category side list to the content drawer on tablets, next to a pane that shows either a
 * fragment or a list of child items. The inner adapter owns the selection state. It listens to the
 * content drawer handler for top-level list changes and account updates. It routes each selection
 * to the profile, sections or notifications fragment, or to the shared content list. The activity
 * builds the adapter in onCreate, picks a starting row from the intent or saved state, and removes
 * the adapter's observer in onDestroy.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerTabletActivity extends ContentDrawerActivity {
    /**
     * Assigned by the CategoriesAdapter constructor rather than here, and kept so onDestroy can
     * unregister the same instance.
     */
    Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> accountObserver;
    ContentDrawerListItemAdapter contentAdapter;
    ListView contentList;
    FrameLayout fragmentContainer;
    /**
     * The three pane fragments are built once per activity and reused; showFragment swaps one into
     * fragmentContainer on each selection of rows 1 to 3.
     */
    final FlipboardFragment accountFragment = ActivityUtil.createProfileFragment();
    final FlipboardFragment tocFragment = new TocSubTabsFragment();
    final FlipboardFragment notificationsFragment = ActivityUtil.getNotificationsFragment();
    ListView categoryList;
    CategoriesAdapter categoriesAdapter;
    FLLabelTextView titleView;
    View headerView;

    /**
     * View holder for category rows, stored in the row's tag so recycled views skip findViewById.
     */
    private static class CatHolder {
        FLTextView title;
        View selectionShadow;
        View selectionShadowLeft;
        View selectionShadowRight;
    }

    /**
     * View holder for heading rows (item type 1), which use a different layout than category rows.
     */
    private static class HeaderHolder {
        FLTextIntf title;
    }

    /**
     * Category rows are drawn in place by getView; selectedCategory drives both the highlight and
     * which pane setSelectedPosition shows.
     */
    class CategoriesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        final ContentDrawerTabletActivity activity;
        /**
         * Starts on row 1, the first row after the person heading, even before any items exist.
         */
        int selectedCategory = 1;
        /**
         * Empty until the first TOPLEVEL_INVALIDATED message arrives, so getCount is 0 until then.
         */
        List<ContentDrawerListItem> items = new ArrayList<ContentDrawerListItem>();
        int regularCategory;

        public CategoriesAdapter(ContentDrawerTabletActivity activity) {
            this.activity = activity;
            activity.accountObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
                @Override
                public void update(ContentDrawerHandler sender, ContentDrawerHandler.ContentDrawerHandlerMessage type, Object message) {
                    if (type == ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
                        // The new list is built in the callback's own thread, then swapped in and
                        // notifyDataSetChanged called on the main thread. A null child list
                        // leaves the adapter empty.
                        List<ContentDrawerListItem> children = (List<ContentDrawerListItem>) message;
                        final List<ContentDrawerListItem> newItems = new ArrayList<ContentDrawerListItem>();
                        // the person heading and the account, sections and notifications rows
                        // (positions 1 to 3) come before the content guide's categories
                        String person = getString(R.string.cd_heading_person);
                        newItems.add(new ContentDrawerListItemHeader(person, person));
                        for (String title : new String[]{getString(R.string.profile_tab_title), getString(R.string.following_tab_title), getString(R.string.notifications_title)}) {
                            ConfigFolder pane = new ConfigFolder();
                            pane.title = title;
                            newItems.add(pane);
                        }
                        if (children != null) {
                            newItems.addAll(children);
                        }
                        activity.flipboardManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                items = newItems;
                                notifyDataSetChanged();
                            }
                        });
                    } else if (type == ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                        // No list change here; redrawing lets getView read the account's current
                        // name into the person heading.
                        activity.flipboardManager.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
            // Registered for the activity's lifetime; onDestroy removes it.
            activity.flipboardManager.getContentDrawerHandler().addObserver(activity.accountObserver);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        private ContentDrawerListItem getItemAt(int position) {
            return items.get(position);
        }

        private String getItemTitle(int position) {
            return getItemAt(position).getTitle();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Guards against positions past the end, which fall back to view type 0.
            if (position < items.size() && !items.isEmpty()) {
                int type = items.get(position).getItemType();
                // Only type 1 (a heading) maps to view type 1; types 3, 6 and every other type
                // share view type 0. For example, an item of type 6 gets view type 0 and can reuse
                // a category row's view.
                return (type == 3) ? 0 : (type == 6) ? 0 : (type == 1) ? 1 : 0;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ContentDrawerListItem item = items.get(position);

            // The row's layout follows the same test as getItemViewType, so a recycled convertView
            // always carries the matching holder type in its tag.
            if (item.getItemType() == 1) {
                HeaderHolder holder;
                if (convertView == null) {
                    v = View.inflate(activity, R.layout.content_drawer_list_item_heading_toc, null);
                    holder = new HeaderHolder();
                    holder.title = (FLTextIntf) v.findViewById(R.id.cd_list_heading);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (HeaderHolder) convertView.getTag();
                }
                String title = null;
                // The person heading shows the signed-in account's name instead of its fixed text.
                // This happens only when a Flipboard account exists and the header's category
                // matches the person heading string, ignoring case.
                if (!FlipboardManager.instance.user.isFlipboardAccountMissing() && ((ContentDrawerListItemHeader) item).category != null && (((ContentDrawerListItemHeader) item).category.equalsIgnoreCase(getResources().getString(R.string.cd_heading_person)))) {
                    Account flipboardAccount = FlipboardManager.instance.user.getAccountForService("flipboard");
                    title = flipboardAccount.getName();
                    // An empty or null name falls back to the profile's screen name.
                    if (TextUtils.isEmpty(title)) {
                        title = flipboardAccount.profile.screenname;
                    }
                } else {
                    title = item.getTitle();
                }
                // A null title becomes an empty string so toUpperCase below cannot throw.
                if (title == null) {
                    title = "";
                }
                holder.title.setText(title.toUpperCase());
            } else {
                CatHolder holder;
                if (convertView == null) {
                    v = View.inflate(activity, R.layout.content_drawer_list_item, null);
                    holder = new CatHolder();
                    holder.title = (FLTextView) v.findViewById(R.id.cd_category);
                    holder.selectionShadow = v.findViewById(R.id.cd_selection_shadow);
                    holder.selectionShadowLeft = v.findViewById(R.id.cd_selection_shadow_left);
                    holder.selectionShadowRight = v.findViewById(R.id.cd_selection_shadow_right);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (CatHolder) convertView.getTag();
                }
                holder.title.setText(getItemTitle(position));

                // Unselected rows show the shadow. The row just above the selection hides its side
                // shadows. For example, with selectedCategory 2, row 1 hides its side shadows and
                // row 2 takes the highlight background.
                if (position != selectedCategory) {
                    holder.selectionShadow.setVisibility(View.VISIBLE);
                    if (position == selectedCategory - 1) {
                        holder.selectionShadowLeft.setVisibility(View.INVISIBLE);
                        holder.selectionShadowRight.setVisibility(View.INVISIBLE);
                    } else {
                        holder.selectionShadowLeft.setVisibility(View.VISIBLE);
                        holder.selectionShadowRight.setVisibility(View.VISIBLE);
                    }
                    v.setBackgroundDrawable(null);
                    holder.title.setTextColor(activity.getResources().getColor(R.color.white_75));
                    holder.title.setShadowLayer(0.01f, 0, 2, Color.argb(102, 255, 255, 255));
                } else {
                    holder.selectionShadow.setVisibility(View.GONE);
                    holder.selectionShadowLeft.setVisibility(View.INVISIBLE);
                    holder.selectionShadowRight.setVisibility(View.INVISIBLE);
                    v.setBackgroundResource(R.drawable.right_pane_chrome_bg);
                    holder.title.setTextColor(Color.WHITE);
                    holder.title.setShadowLayer(0.01f, 0, -2, Color.argb(102, 0, 0, 0));
                }
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Heading rows cannot be clicked, so onItemClick never receives a heading position.
            return getItemAt(position).getItemType() != 1;
        }

        /**
         * Sets the selected category position
         */
        public final void setSelectedPosition(final int position, final int amountBackFromEndForContentList) {
            final ContentDrawerListItem item;
            FlipboardManager.assertMainThread("ContentDrawerTabletActivity:setSelectedPosition");
            // The new position is stored and redrawn even when it is past the end of items; the
            // pane only changes when the position is in range.
            selectedCategory = position;
            notifyDataSetChanged();
            if (items.size() > position) {
                item = items.get(position);
                // the level an account row opened (below) gives way to the row picked now
                while (activity.viewFlipper.getCurrentView() instanceof ContentDrawerView) {
                    // Pops every ContentDrawerView level off the flipper until another kind of
                    // view, or none, is current.
                    activity.viewFlipper.goBack();
                }
                // an account row has no children: its sections load into a level over the list, as on a phone
                if (item instanceof ConfigService) {
                    activity.openItem(item, false);
                }

                // Every in-range selection replaces the content list's items with the row's
                // children, including rows 1 to 3, whose panes then cover the list.
                activity.contentAdapter.setItems(item.getChildren());
                boolean isHeader = item.getItemType() == 1;
                // Rows 0 to 3 are the person heading and the three fixed rows, so only positions
                // above 3 come from the content guide.
                boolean isRegularCategory = position > 3;
                boolean isFLIntel = activity.getString(R.string.intel_title).equals(item.getTitle());

                // Row 1 shows the profile fragment, row 2 the sections fragment and row 3 the
                // notifications fragment. A selected heading, or the row titled as the intel
                // entry, changes no pane.
                if (position == 1) {
                    activity.titleView.setText(getItemTitle(position));
                    showFragment(activity.accountFragment);
                } else if (position == 2) {
                    activity.titleView.setText(getItemTitle(position));
                    showFragment(activity.tocFragment);
                } else if (position == 3) {
                    activity.titleView.setText(getItemTitle(position));
                    showFragment(activity.notificationsFragment);
                } else if (isRegularCategory && !isHeader && !isFLIntel) {
                    activity.fragmentContainer.setVisibility(View.GONE);
                    // A type 3 item is read as a ConfigFolder, whose categoryTitle takes priority.
                    // Without one, the row's own title is used.
                    String categoryTitle = (item.getItemType() == 3) ?
                            ((ConfigFolder) item).categoryTitle : null;
                    categoryTitle = categoryTitle == null ? activity.categoriesAdapter.getItemTitle(position) : categoryTitle;
                    activity.titleView.setText(categoryTitle);
                    activity.headerView.setVisibility(View.GONE);
                    activity.contentList.setVisibility(View.VISIBLE);
                    activity.contentList.setClickable(true);
                }
            }

            activity.flipboardManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls the side list only when the selected row is off screen, so a visible
                    // selection does not jump.
                    if (activity.categoriesAdapter.selectedCategory < activity.categoryList.getFirstVisiblePosition() ||
                            activity.categoriesAdapter.selectedCategory > activity.categoryList.getLastVisiblePosition()) {
                        activity.categoryList.setSelection(activity.categoriesAdapter.selectedCategory);
                    }
                    if (amountBackFromEndForContentList > 0) {
                        // Counts back from the end of the content list. For example, with 20 rows
                        // and amountBackFromEndForContentList 1, row 19, the last, is selected.
                        // Zero leaves the scroll position alone.
                        activity.contentList.setSelection(activity.contentList.getCount() - amountBackFromEndForContentList);
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Tapping the row that is already selected does nothing. Otherwise the content list is
            // reset to the top by a posted runnable, which runs after the new items are set.
            if (position != selectedCategory) {
                activity.contentList.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.contentList.setSelection(0);
                    }
                });
                setSelectedPosition(position, 0);
            }
        }

        private void showFragment(FlipboardFragment fragment) {
            activity.contentList.setVisibility(View.GONE);
            // commitAllowingStateLoss keeps the replace from throwing if it runs after the
            // activity's state has been saved.
            activity.getSupportFragmentManager().beginTransaction().replace(activity.fragmentContainer.getId(), fragment).commitAllowingStateLoss();
            activity.fragmentContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (FLLabelTextView) findViewById(R.id.content_drawer_title_label);
        headerView = findViewById(R.id.content_drawer_header);
        contentList = (ListView) findViewById(R.id.content_drawer_list);
        contentAdapter = new ContentDrawerListItemAdapter(this);
        contentList.setAdapter(contentAdapter);
        contentList.setOnItemClickListener(this);
        fragmentContainer = (FrameLayout) findViewById(R.id.content_drawer_fragment_container);
        categoryList = (ListView) findViewById(R.id.category_side_list);
        categoriesAdapter = new CategoriesAdapter(this);
        categoryList.setAdapter(categoriesAdapter);
        categoryList.setOnItemClickListener(categoriesAdapter);

        // A social_card fragment already present (for example, after the activity was recreated)
        // gets its floating container added as a new flipper level. Animations are cleared first
        // so the level shows at once.
        if (getSupportFragmentManager().findFragmentByTag("social_card") != null) {
            ViewGroup alwaysExpandedView = (ViewGroup) View.inflate(this, R.layout.fragment_container_always_floating, null);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.addView(alwaysExpandedView);
            viewFlipper.showNext();
        }

        initDrawer(savedInstanceState);
        // the account row is marked from the start: its pane shows unless the intent picks another
        categoriesAdapter.setSelectedPosition(categoriesAdapter.selectedCategory, 0);
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected row and regularCategory are saved under separate keys and read back in
        // onRestoreInstanceState.
        outState.putInt("state_selected_category", categoriesAdapter.selectedCategory);
        outState.putInt("state_selected_category_regular", categoriesAdapter.regularCategory);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        categoriesAdapter.regularCategory = savedInstanceState.getInt("state_selected_category_regular");
        // Restoring runs after onCreate, so the saved row replaces the one picked in onCreate from
        // the default or the intent.
        categoriesAdapter.setSelectedPosition(savedInstanceState.getInt("state_selected_category"), 0);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request code 3 with RESULT_OK restarts the activity; other results are left to the
        // superclass.
        if (request == 3 && result == android.app.Activity.RESULT_OK) {
            restartActivity();
        }
    }

    /**
     * The drawer slides out to the right, the same animation pair dismissDrawer uses.
     */
    @Override
    protected final void applyExitTransition() {
        final int flipLeftEnter = R.anim.enter_from_left;
        final int flipLeftExit = R.anim.exit_to_right;
        overridePendingTransition(flipLeftEnter, flipLeftExit);
    }

    public void onClickOutside(View v) {
        dismissDrawer();
    }

    @Override
    public void onRemoveButtonClicked(View v) {
        super.onRemoveButtonClicked(v);
        // The button's tag holds the list item it belongs to; the superclass handles the click
        // first, then the item is dropped from the content list.
        ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();
        contentAdapter.removeItem(item);
    }

    @Override
    public final void dismissDrawer() {
        // The animations are overridden after finish() so the closing transition uses the
        // slide-to-right pair instead of the default.
        finish();
        final int flipLeftEnter = R.anim.enter_from_left;
        final int flipLeftExit = R.anim.exit_to_right;
        overridePendingTransition(flipLeftEnter, flipLeftExit);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Selects the category that the intent's extras ask for, if any.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // open_in_account wins over the other flags; open_in_favorites also opens row 1.
            if (extras.getBoolean("open_in_account", false)) {
                categoriesAdapter.setSelectedPosition(1, 0);
            } else if (extras.getBoolean("open_in_favorites")) {
                if (extras.containsKey("favorites_position")) {
                    // The default of 1 is never used, since the key is checked first; the value is
                    // how many rows back from the end of the content list to scroll.
                    int fromEndPos = extras.getInt("favorites_position", 1);
                    categoriesAdapter.setSelectedPosition(1, fromEndPos);
                } else {
                    categoriesAdapter.setSelectedPosition(1, 0);
                }
            } else if (extras.getBoolean("open_in_notifications")) {
                categoriesAdapter.setSelectedPosition(3, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // At the flipper's root, back closes the drawer. Deeper, it removes any social_card
        // fragment and goes back one level.
        if (viewFlipper.isAtRoot()) {
            dismissDrawer();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("social_card");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        viewFlipper.goBack();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer added by the CategoriesAdapter constructor; both null checks
        // keep teardown from throwing if either was never set up.
        if (accountObserver != null && flipboardManager.getContentDrawerHandler() != null) {
            flipboardManager.getContentDrawerHandler().removeObserver(accountObserver);
        }
        super.onDestroy();
    }
}
