/*
 * Walks view trees to read and tap what a user would see. texts and collect do a depth-first walk
 * that skips subtrees not VISIBLE and gathers non-empty TextView text, one line each. find uses
 * the same walk to return the first match by type or by exact text. The dialog helpers apply these
 * to the decor view of Robolectric's latest dialog, and choosePhoto and writePhoto serve the
 * photo-picking screens.
 */
package flipboard.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reads what a screen or dialog shows. */
public final class Screens {
    private Screens() {
    }

    /** The texts of the visible text views under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as none, so an empty answer means the
        // dialog closed.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the visible control showing exactly the text in the dialog shown last, and runs what the tap queued. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text, true);
        // performClick returns false when no click listener ran, so a control that shows the text
        // but does nothing also fails.
        if (view == null || !view.performClick()) {
            throw new AssertionError("nothing to tap showing " + text + " in " + dialogTexts());
        }
        // Runs the main-thread work the tap queued, so its effects are visible as soon as this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type under the view (the view itself included), or null. */
    public static <T> T find(View view, Class<T> type) {
        // Matching by type does not check visibility, and a matching ViewGroup is returned before
        // its children are searched.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under the view (the view itself included) showing exactly the text, or null. */
    public static View find(View view, String text) {
        return find(view, text, false);
    }

    private static View find(View view, String text, boolean clickable) {
        // A view that is not VISIBLE hides its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // In clickable mode the TextView itself must be clickable, so text inside a clickable
        // parent is not matched. contentEquals compares characters exactly, with no trimming or
        // case folding.
        if (view instanceof TextView && (view.isClickable() || !clickable) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the screen's photo control and picks a choice (0 the camera, 1 the gallery); answers the intent it started. */
    public static Intent choosePhoto(Activity activity, int choice) {
        activity.findViewById(flipboard.app.R.id.avatar).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Writes a small PNG photo to the path. */
    public static void writePhoto(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 40 by 30 pixel bitmap; PNG is lossless, so the quality value 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each kept text ends in '\n', as in "Title\nBody\n". That is
        // why callers match a dialog by its first line with startsWith.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
