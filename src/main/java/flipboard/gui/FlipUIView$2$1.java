package flipboard.gui;

import flipboard.model.Friend;

import java.util.Comparator;

// Orders friends by click count, most clicked first
class FlipUIView$2$1 implements Comparator {
    final FlipUIView$2 parent;

    FlipUIView$2$1(FlipUIView$2 parent) {
        this.parent = parent;
    }

    @Override
    public int compare(Object o1, Object o2) {
        final Friend f1 = (Friend) o1;
        final Friend f2 = (Friend) o2;
        int f1ClickCount = parent.view.friendClickCounts.containsKey(f1.id) ?
                parent.view.friendClickCounts.get(f1.id) : 0;
        int f2ClickCount = parent.view.friendClickCounts.containsKey(f2.id) ?
                parent.view.friendClickCounts.get(f2.id) : 0;
        // Subtraction gives a descending order. Click counts stay small positive ints, so the
        // difference does not overflow in practice.
        return f2ClickCount - f1ClickCount;
    }
}
