/*
 * Wraps a list so that every change first passes a main-thread check. The check only logs a
 * warning and the change still goes through; reads pass straight through with no check.
 */
package flipboard.gui.section;

import android.os.Looper;

import flipboard.util.Log;

import java.util.AbstractList;
import java.util.List;

/**
 * A list that is only changed on the main thread. Background work takes copies; a change from
 * another thread is logged so such slips show up.
 */
public class ListSingleThreadWrapper<T> extends AbstractList<T> {
    private static final Log log = Log.getLogger("ListSingleThreadWrapper");
    private final List<T> list;

    public ListSingleThreadWrapper(List<T> list) {
        this.list = list;
    }

    private void checkThread() {
        // Compares loopers, so a background thread with no looper and one with its own looper both
        // count as off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            log.warn("List changed off the main thread on %s", Thread.currentThread().getName());
        }
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public T set(int index, T element) {
        checkThread();
        return list.set(index, element);
    }

    /**
     * AbstractList routes add(E), addAll and iterator removal to these overrides, so those paths
     * are checked as well.
     */
    @Override
    public void add(int index, T element) {
        checkThread();
        list.add(index, element);
    }

    @Override
    public T remove(int index) {
        checkThread();
        return list.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        checkThread();
        return list.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public void clear() {
        checkThread();
        list.clear();
    }
}
