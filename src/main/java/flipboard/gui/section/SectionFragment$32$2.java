/*
 * Toolbar menu listener that passes each clicked item to the fragment's onOptionsItemSelected and
 * returns that result as the handled flag.
 */
package flipboard.gui.section;

import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.MenuItem;

class SectionFragment$32$2
  implements OnMenuItemClickListener
{
  final SectionFragment$32 outer;

  SectionFragment$32$2(SectionFragment$32 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    return this.outer.fragment.onOptionsItemSelected(item);
  }
}
