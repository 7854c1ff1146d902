/*
 * A placeholder page built on SectionPage around a synthetic one-item group, showing a progress
 * spinner and a loading label. show turns the spinner on, and ShowRunnable lets a caller post that
 * to the main thread. dismiss turns it off, and on a later main-thread pass it checks whether an
 * empty magazine should move to the empty-magazine screen.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The page shown while a section has no pages yet: the section header and a busy indicator.
 */
public class LoadingPage extends SectionPage {
    private final ProgressBar progressBar;

    public LoadingPage(Context context, Section section, String navFrom) {
        // The group has to exist before super runs, and instance methods can't be called yet, so a
        // static helper builds it.
        super(context, createLoadingGroup(section), section, navFrom);

        FrameLayout content = new FrameLayout(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // INVISIBLE still keeps its space, so showing or hiding the spinner doesn't shift the
        // label.
        progressBar.setVisibility(View.INVISIBLE);
        box.addView(progressBar);
        FLTextView text = new FLTextView(context);
        text.setText(R.string.loading);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        content.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addItemView(content);
    }

    private static Group createLoadingGroup(Section section) {
        FeedItem item = new FeedItem();
        // The type and id share one fixed synthetic value; the backup template holds this single
        // item.
        item.type = "synthetic-client-loading";
        item.id = "synthetic-client-loading";
        return new Group(section, Grouper.getBackupTemplate(), item, Group$Type.REGULAR);
    }

    /**
     * Shows the page busy (starts its indicator).
     */
    public final void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The fetch ended with nothing new: stops the busy indicator. A magazine that has no items at
     * all while this page shows opens the empty-magazine screen (GenericFragmentActivity type 12)
     * in place of its section screen.
     */
    public final void dismiss() {
        progressBar.setVisibility(View.INVISIBLE);
        // Posting delays the check until the current main-thread work is done. getParent() != null
        // skips it once the page has left the view tree.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (section.isMagazine() && !section.hasItems() && getParent() != null) {
                    // Assumes the page's context is an Activity. The section screen is finished
                    // after the new one starts, so back does not lead to it.
                    Activity activity = (Activity) getContext();
                    activity.startActivity(GenericFragmentActivity.createIntent(activity, section.getTitle(), 12));
                    activity.finish();
                }
            }
        });
    }

    @Override
    public boolean canPreload() {
        return false;
    }

    /**
     * Starts the busy indicator of a loading page on the main thread.
     */
    static class ShowRunnable implements Runnable {
        final LoadingPage page;

        ShowRunnable(LoadingPage page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.show();
        }
    }
}
