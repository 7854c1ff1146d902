/*
 * Binds the four views that JsonExplorerActivity reads into its fields, and clears them again.
 * inject must run after the json_explorer layout is set, because every lookup is required.
 */
package flipboard.activities;

import flipboard.app.R;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;

public class JsonExplorerActivity$$ViewInjector<T extends JsonExplorerActivity> implements ButterKnife.Injector<T> {
    /**
     * Each line finds the id in the source and casts it to the field's type. The quoted field name
     * is the label used when a view is missing or has the wrong type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.listView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.generic_list_view, "field 'listView'"), R.id.generic_list_view, "field 'listView'");
        target.json = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.json, "field 'json'"), R.id.json, "field 'json'");
        target.loadingIndicator = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'"), R.id.loading_indicator, "field 'loadingIndicator'");
        target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    }

    /**
     * Drops the view references. The fields stay null until inject runs again.
     */
    @Override public void reset(T target) {
        target.listView = null;
        target.json = null;
        target.loadingIndicator = null;
        target.toolbar = null;
    }
}
