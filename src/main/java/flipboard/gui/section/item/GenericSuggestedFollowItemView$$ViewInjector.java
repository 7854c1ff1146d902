/*
 * Fills and clears the four view fields of GenericSuggestedFollowItemView from its inflated
 * layout, so the view's drawing and row-building code can use them.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.swipe.SwipeableLinearLayout;

/**
 * Binds the four child views of GenericSuggestedFollowItemView by id when ButterKnife.inject(this) runs
 * in onFinishInflate.
 */
public class GenericSuggestedFollowItemView$$ViewInjector<T extends GenericSuggestedFollowItemView> implements ButterKnife.Injector<T> {
    /**
     * Each field is looked up by id in source with findRequiredView, then cast to its declared
     * type with castView. The string names the field in the error ButterKnife raises when the id
     * is absent or the view has another type.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.suggestedUserList = (SwipeableLinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.suggested_user_list, "field 'suggestedUserList'"), R.id.suggested_user_list, "field 'suggestedUserList'");
        target.headerTitle = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'"), R.id.header_title, "field 'headerTitle'");
        target.backgroundImage = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.pagebox_view_background, "field 'backgroundImage'"), R.id.pagebox_view_background, "field 'backgroundImage'");
        target.rowContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.container, "field 'rowContainer'"), R.id.container, "field 'rowContainer'");
    }

    /**
     * Undoes inject by nulling the same four fields, so the target must not touch them again until
     * inject runs once more.
     */
    @Override public void reset(T target) {
        target.suggestedUserList = null;
        target.headerTitle = null;
        target.backgroundImage = null;
        target.rowContainer = null;
    }
}
