/*
 * Func2 for zip operators that joins the two values into a support-library Pair, first then
 * second.
 */
package flipboard.toolbox.rx;

import android.support.v4.util.Pair;

import rx.functions.Func2;

/**
 * Zips two values into a pair.
 */
public class PairZipper<A, B> implements Func2<A, B, Pair<A, B>> {

    @Override
    public Pair<A, B> call(A first, B second) {
        return new Pair<>(first, second);
    }
}
