/*
 * Toast whose view is a padded horizontal row built in code, an ImageView followed by a TextView,
 * in place of the platform's standard toast layout. The static helpers take the activity's shared
 * toast when the context is a FlipboardActivity and build a new one otherwise. They then call
 * show(int, String), which sets the icon, the text and a short duration before showing.
 */
package flipboard.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

/**
 * Toast with an optional icon to the left of its text. Screens keep one (FlipboardActivity.getToast)
 * so a new message replaces the one showing.
 */
public class FLToast extends Toast {
    private final LinearLayout layout;
    private final ImageView iconView;
    private final TextView textView;

    public FLToast(Context context) {
        super(context);
        // 12dp converted to pixels; it pads every side of the row and is also the gap between the
        // icon and the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xdd000000);
        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.rightMargin = padding;
        layout.addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setTextColor(0xffffffff);
        layout.addView(textView);
        setView(layout);
    }

    public FLToast(Context context, String text, int duration) {
        this(context);
        setText(text);
        setDuration(duration);
    }

    @Override
    public void setText(CharSequence text) {
        // Overridden so the text goes into this custom TextView; Toast's own setText only works on
        // the view that makeText creates.
        textView.setText(text);
    }

    @Override
    public void setText(int resId) {
        textView.setText(resId);
    }

    /**
     * Shows text with the given icon; 0 means no icon.
     */
    public final void show(int iconResId, String text) {
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(android.view.View.VISIBLE);
        } else {
            iconView.setVisibility(android.view.View.GONE);
        }
        textView.setText(text);
        // The duration is always short, overriding any duration given to the constructor.
        setDuration(Toast.LENGTH_SHORT);
        show();
    }

    private static FLToast toastFor(Context context) {
        // Any other context gets a new toast on each call, so its messages are queued one after
        // another instead of replacing the one showing.
        return context instanceof FlipboardActivity ? ((FlipboardActivity) context).getToast() : new FLToast(context);
    }

    /**
     * Shows a message without an icon.
     */
    public static void showMessage(Context context, String message) {
        toastFor(context).show(0, message);
    }

    /**
     * Shows a message with the error icon.
     */
    public static void showError(Context context, String message) {
        toastFor(context).show(R.drawable.action_bar_button_toast_error, message);
    }
}
