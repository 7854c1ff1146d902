/*
 * Holds shared RxJava functions, such as a filter predicate that drops null items from a stream.
 */
package flipboard.toolbox.rx;

import rx.functions.Func1;

/**
 * Common stream functions.
 */
public class General {
    /** Lets through everything but null. */
    public static final Func1<Object, Boolean> nonNull = new Func1<Object, Boolean>() {
        @Override
        public Boolean call(Object o) {
            return o != null;
        }
    };
}
