/*
 * Plain holder of one share target row's icon and label views.
 */
package flipboard.gui.dialog;

import android.widget.ImageView;

import flipboard.gui.FLLabelTextView;

/**
 * Views of one share target row.
 */
class ShareDialog$Holder {
    ImageView icon;
    FLLabelTextView label;
}
