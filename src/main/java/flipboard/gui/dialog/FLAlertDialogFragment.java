/*
 * Dialog fragment that turns public fields into an FLAlertDialog each time onCreateDialog runs:
 * title, message, custom content, item lists and up to three buttons. Every click is reported to
 * the listener inherited from FLDialogFragment, tagged with this fragment, and nothing is reported
 * while that listener is null. Fields must be set before the dialog is created; later changes take
 * effect only when the dialog is rebuilt.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.FlipboardApplication;

public class FLAlertDialogFragment extends FLDialogFragment {
    public String title;
    public CharSequence[] choices;
    public String positiveText;
    public ListAdapter adapter;
    public int contentLayoutRes;
    /**
     * Copied into the builder's autoDismiss rather than into Dialog.setCancelable.
     */
    public boolean cancelable = true;
    public View contentView;
    public String neutralText;
    String negativeText;
    /**
     * Resource-id setters resolve the string at once through the application instance, so they
     * work before the fragment is attached.
     */
    public final void setTitle(int resId) {
        title = FlipboardApplication.instance.getString(resId);
    }

    public final void setPositiveText(int resId) {
        positiveText = FlipboardApplication.instance.getString(resId);
    }

    public final void setNegativeText(int resId) {
        negativeText = FlipboardApplication.instance.getString(resId);
    }

    public final void setNeutralText(int resId) {
        neutralText = FlipboardApplication.instance.getString(resId);
    }

    // List items.

    String[] items;
    int selectedIndex;

    /**
     * selectedIndex is the item checked at first in the single-choice list.
     */
    public final void setItems(String[] items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(getActivity());

        if (title != null) {
            builder.setTitle(title);
        }

        // message is inherited from FLDialogFragment.
        if (message != null) {
            builder.setMessage(message);
        }

        if (contentLayoutRes > 0) {
            // The inflated view goes to a local that hides the field, so this step leaves the
            // contentView field unchanged.
            View contentView = View.inflate(builder.context, contentLayoutRes, null);
            builder.setView(contentView);
        }

        // A view set directly on the contentView field is passed to setView after any inflated
        // layout.
        if (contentView != null) {
            builder.setView(contentView);
        }

        // cancelable is copied into autoDismiss, which also decides whether buttons without a listener
        // dismiss the dialog themselves.
        builder.materialBuilder.autoDismiss = cancelable;

        // Three list forms can be configured: items gives a single-choice list that stays open,
        // adapter a custom list, choices a plain list; the last two dismiss the dialog before the
        // listener runs.
        if (items != null) {
            builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    if (listener != null) {
                        listener.onItemSelected(FLAlertDialogFragment.this, selectedIndex);
                    }
                }
            });
        }

        if (adapter != null) {
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    if (listener != null) {
                        listener.onItemSelected(FLAlertDialogFragment.this, selectedIndex);
                    }
                }
            };
            // The adapter goes straight to the library builder, so the dismissal is done here the
            // same way Builder.setItems does it.
            builder.materialBuilder.adapter(adapter, new MaterialDialog.ListCallback() {
                @Override
                public final void onSelection(MaterialDialog dialog, int which) {
                    dialog.dismiss();
                    onClickListener.onClick(dialog, which);
                }
            });
        }

        if (choices != null) {
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    if (listener != null) {
                        listener.onItemSelected(FLAlertDialogFragment.this, selectedIndex);
                    }
                }
            });
        }

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }

        if (negativeText != null) {
            // Through Builder.setNegativeButton this lands in the library's neutral slot, yet it
            // still reports onNegativeClicked.
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutralClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }

        // Built through materialBuilder rather than builder.create(), so the dialog is not shown
        // here; the fragment framework shows the dialog returned from onCreateDialog.
        // canceledOnTouchOutside is inherited.
        Dialog d = builder.materialBuilder.create();
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return d;
    }
}
