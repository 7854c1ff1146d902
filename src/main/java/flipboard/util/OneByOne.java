/*
 * Turns an emitted List into an Observable of its elements, in list order.
 */
package flipboard.util;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class OneByOne<T> implements Func1 {
    @Override
    public Object call(Object observable) {
        return Observable.from((List)observable);
    }
}
