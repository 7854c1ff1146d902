/*
 * Wraps an RxJava Func1 in one that stores each result in a HashMap keyed by argument, so the
 * wrapped function runs once per distinct argument.
 */
package flipboard.toolbox.rx;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;

/**
 * Remembers the results of a function, so it is called once per argument.
 */
public class Memoizer {

    public static <A, R> Func1<A, R> memoize(final Func1<A, R> function) {
        return new Func1<A, R>() {
            private final Map<A, R> results = new HashMap<>();

            @Override
            public synchronized R call(A argument) {
                // containsKey rather than a null check, so null results are remembered too; the
                // lock makes a concurrent caller wait instead of computing the same argument
                // twice.
                if (results.containsKey(argument)) {
                    return results.get(argument);
                }
                R result = function.call(argument);
                results.put(argument, result);
                return result;
            }
        };
    }
}
