/*
 * Gives subclasses one call that loads the shared generic layout, makes its toolbar the action bar
 * and titles it, then returns that toolbar so the caller can customise it further.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

/**
 * A screen of the generic layout: a toolbar (set as action bar) over the content frame.
 */
abstract class GenericLayoutActivity extends FlipboardActivity {

    /**
     * Shows the generic layout with the title in its toolbar; returns the toolbar.
     */
    final FLToolbar setGenericContentView(CharSequence title) {
        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        // The title is set after the toolbar becomes the action bar, so the passed title is the
        // one that shows.
        toolbar.setTitle(title);
        return toolbar;
    }
}
