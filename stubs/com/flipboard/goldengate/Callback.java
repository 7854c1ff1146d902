// Stand-in for com.flipboard.goldengate.Callback (the app maker's own JavaScript bridge library,
// not fetched): receives the value a JavaScript call returned.
package com.flipboard.goldengate;

public interface Callback<T> {
    void onResult(T result);
}
