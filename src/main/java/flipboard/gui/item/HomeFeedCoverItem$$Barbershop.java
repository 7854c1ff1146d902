/*
 * Applies styled attribute 0 of the given styleable to a HomeFeedCoverItem's inverted flag, and
 * records each styled target in a weak set so hasStyled can report it.
 */
package flipboard.gui.item;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class HomeFeedCoverItem$$Barbershop<T extends HomeFeedCoverItem> implements Barber.IBarbershop<T> {

    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T t, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(t);
        if (attrs != null) {
            TypedArray typedArray = t.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
            // inverted changes only when the attribute is present; otherwise it keeps its current
            // value.
            if (typedArray.hasValue(0)) {
                t.inverted = typedArray.getBoolean(0, false);
            }
            typedArray.recycle();
        }
    }

    protected boolean hasStyled(T t) {
        return lastStyledTargets.contains(t);
    }
}
