/*
 * No-op implementation of all three TextWatcher callbacks; subclasses override only the ones they
 * react to and inherit silent defaults for the rest.
 */
package flipboard.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty methods, for callers that need only some of them.
 */
public class FLTextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
