/*
 * Runs the phone version of the content drawer: a root list of drawer items inside viewFlipper, a
 * header and subheader, and a search bar that slides in over them. onCreate finds the views, wires
 * the search listeners, applies the launch intent through handleIntent, and registers an observer
 * on the content drawer handler. That observer refills the root list or copies unread counters
 * onto the second flipper page, and onDestroy removes it. handleIntent records selectionPath,
 * which showDrawerItems uses to open a matching folder and onBackPressed clears. A shown subpage
 * is written to the bundle, with its items kept in FlipboardManager.instance.savedDrawerItems, and
 * is rebuilt as the only flipper child on restore.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.FLSearchView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.personal.TocGridFragment;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;

import java.util.List;

/**
 * Uses viewFlipper and flipboardManager without declaring them, and passes itself to the lists as
 * their item click listener.
 */
public class ContentDrawerPhoneActivity extends ContentDrawerActivity {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; restore treats the
     * presence of stateTitleKey as the sign that a subpage was saved.
     */
    private final String stateTitleKey = "state_title";
    private final String stateDescriptionKey = "state_description";
    private final String stateServiceKey = "state_service";
    private final String stateHasContentKey = "state_has_content";
    private final String stateNoContentTextKey = "state_no_content_text";
    private final String statePagekeyKey = "state_pagekey";

    protected FLSearchEditText searchEditText;
    protected View searchBar;
    protected FLSearchView searchView;
    View header;
    View subHeader;
    /**
     * The root drawer page whose adapter holds the top-level items, as opposed to pages that are
     * later pushed onto viewFlipper.
     */
    private ContentDrawerView drawerView;
    private View fragmentContainer;

    /**
     * Remote id of a folder to open automatically, taken from the "selection_path" extra; null
     * means no pending selection.
     */
    private String selectionPath;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> handlerObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass chose to finish the activity, setup is skipped, which leaves
        // handlerObserver null; onDestroy checks for that.
        if (this.isFinishing()) {
            return;
        }
        fragmentContainer = findViewById(R.id.content_drawer_dialog_fragment_container);
        drawerView = (ContentDrawerView) findViewById(R.id.content_drawer_dialog_contents);
        header = findViewById(R.id.header);
        subHeader = findViewById(R.id.subheader);
        searchView = (FLSearchView) findViewById(R.id.search_view);
        Intent intent = getIntent();
        if (intent != null) {
            String sectionId = intent.getStringExtra("extra_origin_section_id");
            if (sectionId != null) {
                searchView.setOriginSectionId(sectionId);
            }
        }
        searchView.setSearchViewListener(new FLSearchView.FLSearchViewListener() {
            @Override
            public final void onSearchClosed() {
                exitSearchMode();
            }
        });
        searchBar = findViewById(R.id.search_bar);
        searchEditText = (FLSearchEditText) findViewById(R.id.search_edittext);
        // The edit text does not take focus or typing here; a tap goes through the click listener
        // into enterSearchMode instead.
        searchEditText.clearFocus();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterSearchMode();
            }
        });
        initDrawer(savedInstanceState);
        // Runs after the view lookups above because handleIntent hides subHeader and searchView
        // and writes to drawerView.adapter.
        handleIntent(getIntent());
        handlerObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
            public final void update(ContentDrawerHandler handler, ContentDrawerHandler.ContentDrawerHandlerMessage message, final Object arg) {
                switch (message) {
                    // arg is the new top-level list. Because the view work is posted to the main
                    // thread, it is done there. Every flipper child after index 0 is dropped so
                    // only the root page remains; with 3 children, removeViews(1, 2) leaves one.
                    case TOPLEVEL_INVALIDATED:
                        flipboardManager.postOnMainThread(new Runnable() {
                            public void run() {
                                if (viewFlipper.getChildCount() > 1) {
                                    viewFlipper.removeViews(1, viewFlipper.getChildCount() - 1);
                                    viewFlipper.invalidate();
                                }
                                showDrawerItems((List) arg);
                            }
                        });
                        break;
                    case SECTIONS_RESET:
                        // Only asks the handler to refresh; nothing on screen changes in this
                        // branch.
                        flipboardManager.getContentDrawerHandler().refresh();
                        break;
                    case SECTIONS_INVALIDATED:
                        // Finds the drawer view matching selectionPath in the updated list and
                        // copies a nonzero counter onto flipper child 1, the first pushed page.
                        // getChildAt returns null when that child does not exist, hence the null
                        // check.
                        if (viewFlipper.getChildCount() > 0 && arg != null) {
                            flipboardManager.postOnMainThread(new Runnable() {
                                public void run() {
                                    ContentDrawerView cdv = ContentDrawerHandlerUtil.findDrawerView((List) arg, selectionPath, drawerView);
                                    if (cdv != null) {
                                        ContentDrawerView adapterView = (ContentDrawerView) viewFlipper.getChildAt(1);
                                        if (adapterView != null && cdv.adapter.counter != 0) {
                                            adapterView.adapter.counter = cdv.adapter.counter;
                                            adapterView.adapter.notifyCounterChanged(cdv.adapter.counter);
                                            adapterView.invalidate();
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    // Logins need no change to the drawer here.
                    case FLIPBOARD_ACCOUNT_LOGGED_IN:
                        break;
                    default:
                        break;
                }
            }
        };
        flipboardManager.getContentDrawerHandler().addObserver(handlerObserver);
    }

    /**
     * Fills the root adapter and sets the click listener. It then opens the first ConfigFolder
     * whose remoteid equals selectionPath, without animation (openItem's false argument, matching
     * how it is called here). Only folders are matched, and a null list or null selectionPath
     * skips the search.
     */
    final void showDrawerItems(List<ContentDrawerListItem> value) {
        Account account = flipboardManager.user.getAccountForService("flipboard");
        drawerView.adapter.setItems(value);
        drawerView.listView.setOnItemClickListener(this);
        if (value != null && selectionPath != null) {
            for (ContentDrawerListItem item : value) {
                if (item instanceof ConfigFolder) {
                    ConfigFolder f = (ConfigFolder) item;
                    if (selectionPath.equals(f.remoteid)) {
                        openItem(item, false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the first true flag, in the order discovery, favorites, notifications, account, takes
     * effect. With no extras at all, nothing changes and selectionPath keeps its old value. With
     * extras but no "selection_path" key, selectionPath is cleared.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean openDiscover = extras.getBoolean("opened_from_discovery", false);
            boolean openFavorites = extras.getBoolean("open_in_favorites", false);
            boolean openNotifications = extras.getBoolean("open_in_notifications", false);
            boolean openAccount = extras.getBoolean("open_in_account", false);
            // Discovery mode removes the subheader, the search view and the add button, and flags
            // the adapter so it can act on that mode.
            if (openDiscover) {
                subHeader.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                drawerView.adapter.openedFromDiscovery = true;
                ImageButton addButton = (ImageButton) findViewById(R.id.add_section_button);
                if (addButton != null) {
                    addButton.setVisibility(View.GONE);
                }
            } else if (openFavorites) {
                // Favorites, notifications and account each empty the flipper and show a fragment
                // in fragmentContainer, tagged "FOLLOWING", "NOTIFICATIONS" or "PROFILE"
                // respectively.
                viewFlipper.removeAllViews();

                TocGridFragment tocGridFragment = new TocGridFragment();
                getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), tocGridFragment, "FOLLOWING").commit();
                fragmentContainer.setVisibility(View.VISIBLE);
            } else if (openNotifications) {
                viewFlipper.removeAllViews();

                Fragment fragment = ActivityUtil.getNotificationsFragment();
                getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), fragment, "NOTIFICATIONS").commit();
                fragmentContainer.setVisibility(View.VISIBLE);
            } else if (openAccount) {
                viewFlipper.removeAllViews();

                Fragment fragment = ActivityUtil.createProfileFragment();
                getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), fragment, "PROFILE").commit();
                fragmentContainer.setVisibility(View.VISIBLE);
            }

            if (extras.containsKey("selection_path")) {
                selectionPath = extras.getString("selection_path");
            } else {
                selectionPath = null;
            }
        }
    }

    /**
     * Starts ComposeActivity with no extras.
     */
    public void compose(View v) {
        startActivity(new Intent(this, ComposeActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves state only when a ContentDrawerView subpage is shown, not the root page. The items
        // cannot go into the bundle here, so they are held on the FlipboardManager singleton and
        // read back in onRestoreInstanceState.
        if (!viewFlipper.isAtRoot() && viewFlipper.getCurrentView() instanceof ContentDrawerView) {
            ContentDrawerView view = (ContentDrawerView) viewFlipper.getCurrentView();
            outState.putString(stateTitleKey, view.title);
            outState.putString(stateDescriptionKey, view.subtitle);
            outState.putBoolean(stateHasContentKey, view.hasContent);

            // The no-content message is saved only for empty pages, so restore can show it again
            // without rebuilding it.
            if (!view.hasContent) {
                FLStaticTextView textView = (FLStaticTextView) view.findViewById(R.id.content_drawer_no_content_text);
                outState.putString(stateNoContentTextKey, textView.getText().toString());
            }

            outState.putString(stateServiceKey, view.serviceId);
            // When pageKey is absent, restore's getString returns null and setPageKey receives
            // null.
            if (view.pageKey != null) {
                outState.putString(statePagekeyKey, view.pageKey);
            }
            FlipboardManager.instance.savedDrawerItems = view.adapter.getItems();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Builds a fresh page from the saved values and makes it the only flipper child. In and
        // out animations are set to null first, so the page appears without a slide. The
        // superclass restore runs after this rebuild.
        if (savedInstanceState.containsKey(stateTitleKey)) {
            ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_dialog_contents_view, null);
            String title = savedInstanceState.getString(stateTitleKey);
            String description = savedInstanceState.getString(stateDescriptionKey);
            view.setTitles(title, description);
            view.listView.setOnItemClickListener(this);
            view.setItems(FlipboardManager.instance.savedDrawerItems);
            view.setServiceId(savedInstanceState.getString(stateServiceKey));
            view.setPageKey(savedInstanceState.getString(statePagekeyKey));
            view.setHasContent(savedInstanceState.getBoolean(stateHasContentKey));
            // Rebuilds the empty state by showing the no-content container with the saved text and
            // hiding the list.
            if (!view.hasContent) {
                FLStaticTextView textView = (FLStaticTextView) view.findViewById(R.id.content_drawer_no_content_text);
                textView.setText(savedInstanceState.getString(stateNoContentTextKey));
                view.findViewById(R.id.content_drawer_no_content_container).setVisibility(View.VISIBLE);
                view.findViewById(R.id.content_drawer_list_view).setVisibility(View.GONE);
            }
            viewFlipper.removeAllViews();
            viewFlipper.addView(view);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.showNext();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 3 with resultCode 1 is handled. The featured folder's children then
        // replace the items on flipper child 1. The cast assumes every item of type 3 is a
        // ConfigFolder.
        if (requestCode == 3) {
            if (resultCode == 1) {
                ContentDrawerView view = (ContentDrawerView) viewFlipper.getChildAt(1);
                List<ContentDrawerListItem> items = FlipboardManager.instance.getContentDrawerHandler().topLevelItems;
                // Show the children of the first featured folder
                for (ContentDrawerListItem item : items) {
                    if (item.getItemType() == 3 && ((ConfigFolder) item).isGroup("featured")) {
                        view.adapter.setItems(item.getChildren());
                        view.setTitles(item.getTitle(), item.getTitleSuffix());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void closeActivity() {
        finish();
    }

    @Override
    public void onRemoveButtonClicked(View v) {
        super.onRemoveButtonClicked(v);
        // After the superclass handles the click, an item is removed only when its tag is a
        // section with no magazineTarget. The local drawerView is the page currently shown in the
        // flipper, not the root field.
        if (v != null && v.getTag() != null && ((ConfigSection) v.getTag()).magazineTarget == null) {
            ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();
            ContentDrawerView drawerView = (ContentDrawerView) viewFlipper.getCurrentView();
            drawerView.adapter.removeItem(item);
        }
    }

    public final void enterSearchMode() {
        // Acts only when the header is showing, so repeated taps do nothing while search is open.
        // The list hides at once, and the header and subheader slide up by the header's height
        // over 300 ms while the search bar slides in from below. With a 120 px header, the header
        // moves from 0 to -120 and the search bar from +120 to 0.
        if (header.getVisibility() == View.VISIBLE) {
            drawerView.listView.setVisibility(View.GONE);
            AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
            TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, -header.getHeight());
            hideAnimation.setDuration(300);
            hideAnimation.setInterpolator(accelerateDecelerateInterpolator);
            hideAnimation.setFillBefore(true);
            header.startAnimation(hideAnimation);
            TranslateAnimation hideAnimation2 = new TranslateAnimation(0, 0, 0, -header.getHeight());
            hideAnimation2.setDuration(300);
            hideAnimation2.setInterpolator(accelerateDecelerateInterpolator);
            subHeader.startAnimation(hideAnimation2);
            searchEditText.clearFocus();
            // Because searchQuery is null, onAnimationEnd always takes the resetSearch branch.
            final String searchQuery = null;
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // Visibility is switched only after the header animation ends, so the header stays
                // visible while it slides.
                public void onAnimationEnd(Animation animation) {
                    header.setVisibility(View.GONE);
                    subHeader.setVisibility(View.GONE);
                    searchBar.setVisibility(View.VISIBLE);
                    if (searchQuery == null) {
                        searchView.resetSearch();
                    } else {
                        searchView.setSearchQuery(searchQuery);
                    }
                }
            });
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, header.getHeight(), 0);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(accelerateDecelerateInterpolator);
            translateAnimation.setFillBefore(true);
            searchBar.startAnimation(translateAnimation);
        }
    }

    public final void exitSearchMode() {
        // Acts only when search mode hid the header. Header, subheader and list slide down from
        // minus the header height to 0 and become visible, and the search bar is hidden.
        if (header.getVisibility() == View.GONE) {
            AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -header.getHeight(), 0);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(accelerateDecelerateInterpolator);
            header.startAnimation(translateAnimation);
            header.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -header.getHeight(), 0);
            translateAnimation2.setDuration(300);
            translateAnimation2.setInterpolator(accelerateDecelerateInterpolator);
            subHeader.startAnimation(translateAnimation2);
            subHeader.setVisibility(View.VISIBLE);
            searchEditText.clearFocus();
            searchBar.setVisibility(View.GONE);
            TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 0, -header.getHeight(), 0);
            translateAnimation3.setDuration(300);
            translateAnimation3.setInterpolator(accelerateDecelerateInterpolator);
            drawerView.listView.startAnimation(translateAnimation3);
            drawerView.listView.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
        }

        // Put the drawer's own adapter back on the list view if it was replaced.
        if (drawerView.listView.getAdapter() != drawerView.adapter) {
            drawerView.listView.setAdapter(drawerView.adapter);
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (searchBar.getVisibility() == View.VISIBLE) {
            handled = searchView.handleBackPressed();
            if (!handled) {
                exitSearchMode();
                handled = true;
            }
        } else if (selectionPath != null) {
            selectionPath = null;
        } else {
            View currentView = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
            // A list flagged handlesBack makes the flipper go back even when the isAtRoot check
            // below would not.
            if (currentView instanceof ContentDrawerView && ((ContentDrawerView) currentView).listView != null
                    && ((ContentDrawerView) currentView).listView.handlesBack) {
                viewFlipper.goBack();
                handled = true;
            } else if (!viewFlipper.isAtRoot() && viewFlipper.getChildCount() > 0) {
                viewFlipper.goBack();
                handled = true;
            }
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an early return from onCreate, where no observer was ever created
        // or registered.
        if (handlerObserver != null && flipboardManager.getContentDrawerHandler() != null) {
            flipboardManager.getContentDrawerHandler().removeObserver(handlerObserver);
        }
        super.onDestroy();
    }
}
