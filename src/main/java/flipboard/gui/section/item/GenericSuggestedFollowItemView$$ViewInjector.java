package flipboard.gui.section.item;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.swipe.SwipeableLinearLayout;

/**
 * Binds the four child views of GenericSuggestedFollowItemView by id when ButterKnife.a(this) runs
 * in onFinishInflate.
 */
public class GenericSuggestedFollowItemView$$ViewInjector<T extends GenericSuggestedFollowItemView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.suggestedUserList = (SwipeableLinearLayout) ButterKnife.Finder.a((View) finder.a(source, R.id.suggested_user_list, "field 'suggestedUserList'"));
        target.headerTitle = (FLTextView) ButterKnife.Finder.a((View) finder.a(source, R.id.header_title, "field 'headerTitle'"));
        target.backgroundImage = (FLImageView) ButterKnife.Finder.a((View) finder.a(source, R.id.pagebox_view_background, "field 'backgroundImage'"));
        target.rowContainer = (LinearLayout) ButterKnife.Finder.a((View) finder.a(source, R.id.container, "field 'rowContainer'"));
    }

    /**
     * Clears the bound views; the view methods need them and will throw if they run after this.
     */
    @Override public void reset(T target) {
        target.suggestedUserList = null;
        target.headerTitle = null;
        target.backgroundImage = null;
        target.rowContainer = null;
    }
}
