// Stand-in for io.sweers.barber.WeakHashSet (Barber is not served by Maven Central): a set whose
// members are held weakly, used by the generated barbershops to remember styled targets.
package io.sweers.barber;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakHashSet extends AbstractSet<Object> {
    private final Set<Object> members = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    @Override
    public boolean add(Object o) {
        return members.add(o);
    }

    @Override
    public boolean contains(Object o) {
        return members.contains(o);
    }

    @Override
    public boolean remove(Object o) {
        return members.remove(o);
    }

    @Override
    public Iterator<Object> iterator() {
        return members.iterator();
    }

    @Override
    public int size() {
        return members.size();
    }
}
