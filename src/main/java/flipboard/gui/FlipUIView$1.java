package flipboard.gui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

// Type of the persisted friend click counts
class FlipUIView$1 extends TypeToken<HashMap<Long, Integer>> {
    final FlipUIView view;

    FlipUIView$1(FlipUIView view) {
        this.view = view;
    }
}
