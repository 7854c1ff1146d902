// Stand-in for com.afollestad.materialdialogs.GravityEnum (material-dialogs in this API is not
// served by Maven Central): where dialog texts and buttons are aligned.
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START,
    CENTER,
    END;

    public int getGravityInt() {
        switch (this) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case END:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }
}
