package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;

public class TopicTagView$$ViewInjector<T extends TopicTagView>
  implements ButterKnife.Injector<T>
{
  public TopicTagView$$ViewInjector() {}
  
  /**
   * Binds the title field and attaches the tap handler; reset clears only the field, so the
   * listener stays on the view.
   */
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    target.title = ((FLTextView)finder.castView((View)finder.findRequiredView(source, 2131886561, "field 'title'"), 2131886561, "field 'title'"));
    ((View)finder.findRequiredView(source, 2131886297, "method 'onClick'")).setOnClickListener(new TopicTagView$$ViewInjector$1(this, target));
  }
  
  @Override
  public void reset(T target)
  {
    target.title = null;
  }
}
