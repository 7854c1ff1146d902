/*
 * Copies FLToolbar styling values from XML attributes onto the toolbar's fields, reading the
 * resolved TypedArray by position 0 to 8. The target is recorded in a weak set before anything
 * else, so hasStyled reports true after any style call, even one with null attrs. With attrs, each
 * field is overwritten only when its attribute is present, and the TypedArray is recycled
 * afterwards.
 */
package flipboard.gui.actionbar;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLToolbar$$Barbershop<T extends FLToolbar> implements Barber.IBarbershop<T> {
  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  @Override public void style(final T target, AttributeSet attrs, int[] ids, int defStyleAttr, int defStyleRes) {
    // Recorded before the null check, so a call with no attributes still counts as styled.
    lastStyledTargets.add(target);
    if (attrs == null) {
      return;
    }

    TypedArray dialect =
        target.getContext().obtainStyledAttributes(attrs, ids, defStyleAttr, defStyleRes);

    // The hasValue guards keep the field initializers, such as flags 0 or the 16dp divider inset,
    // when an attribute is absent. The fallback arguments to the getters are therefore never used.
    if (dialect.hasValue(0)) {
      target.inverted = dialect.getBoolean(0, false);
    }
    if (dialect.hasValue(1)) {
      target.darkIcons = dialect.getBoolean(1, false);
    }
    if (dialect.hasValue(2)) {
      target.navigationEnabled = dialect.getBoolean(2, false);
    }
    if (dialect.hasValue(3)) {
      target.logoEnabled = dialect.getBoolean(3, false);
    }
    if (dialect.hasValue(4)) {
      target.dividerEnabled = dialect.getBoolean(4, false);
    }
    if (dialect.hasValue(5)) {
      target.dividerColor = dialect.getColor(5, -1);
    }
    if (dialect.hasValue(6)) {
      target.dividerInset = dialect.getDimensionPixelSize(6, -1);
    }
    if (dialect.hasValue(7)) {
      target.titleText = dialect.getText(7);
    }
    if (dialect.hasValue(8)) {
      target.flags = dialect.getInt(8, -1);
    }
    // Runs only after every read, because a recycled TypedArray must not be read again.
    dialect.recycle();
  }

  protected boolean hasStyled(final T target) {
    return lastStyledTargets.contains(target);
  }
}
