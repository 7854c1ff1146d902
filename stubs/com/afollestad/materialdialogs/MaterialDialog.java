// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs in this API is not
// served by Maven Central; the served 0.8.5.9+ "core" artifact has another callback API). A
// working dialog built on android.app.Dialog: a title, a message or custom view, an optional list
// (plain, single choice or from an adapter) and up to three buttons (positive, negative, neutral).
// The members carry the library's names; each says what it does.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog implements View.OnClickListener {
    protected final Builder builder;
    private TextView contentView;
    private ListView listView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setContentView(buildLayout());
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * setContent: replaces the message text.
     */
    public final void setContent(CharSequence content) {
        builder.content = content;
        if (contentView != null) {
            contentView.setText(content);
            contentView.setVisibility(content == null || content.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * setMessage: same as setContent(CharSequence).
     */
    public void setMessage(CharSequence message) {
        setContent(message);
    }

    /** The position chosen in a single-choice list, or -1. */
    public final int getSelectedIndex() {
        return builder.selectedIndex;
    }

    public final Builder getBuilder() {
        return builder;
    }

    public final ListView getListView() {
        return listView;
    }

    public final View getCustomView() {
        return builder.customView;
    }

    private View buildLayout() {
        Context context = builder.context;
        int padding = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, dp(8));

        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(builder.icon, null, null, null);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setGravity(builder.titleGravity.getGravityInt());
            if (builder.titleColor != 0) {
                titleView.setTextColor(builder.titleColor);
            }
            if (builder.mediumFont != null) {
                titleView.setTypeface(builder.mediumFont);
            }
            titleView.setPadding(padding, 0, padding, dp(16));
            root.addView(titleView, matchWidth());
        }

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(builder.contentGravity.getGravityInt());
        if (builder.contentColor != 0) {
            contentView.setTextColor(builder.contentColor);
        }
        if (builder.regularFont != null) {
            contentView.setTypeface(builder.regularFont);
        }
        contentView.setPadding(padding, 0, padding, dp(16));
        root.addView(contentView, matchWidth());
        setContent(builder.content);

        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(custom);
                custom = scrollView;
            }
            root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        ListAdapter adapter = builder.adapter;
        if (adapter == null && builder.items != null) {
            int rowLayout = builder.singleChoiceCallback != null
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            adapter = new ArrayAdapter<CharSequence>(context, rowLayout, builder.items);
        }
        if (adapter != null) {
            listView = new ListView(context);
            listView.setAdapter(adapter);
            if (builder.singleChoiceCallback != null) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (builder.selectedIndex >= 0) {
                    listView.setItemChecked(builder.selectedIndex, true);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(position);
                }
            });
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        // A START setting also lines the buttons up at the end in this stub, since only CENTER is
        // told apart. The library places them at the start for START.
        buttonBar.setGravity(builder.buttonsGravity == GravityEnum.CENTER
                ? android.view.Gravity.CENTER_HORIZONTAL : android.view.Gravity.END);
        buttonBar.setPadding(dp(8), dp(8), dp(8), 0);
        neutralButton = addButton(buttonBar, builder.neutralText);
        negativeButton = addButton(buttonBar, builder.negativeText);
        positiveButton = addButton(buttonBar, builder.positiveText);
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar, matchWidth());
        }
        return root;
    }

    private Button addButton(LinearLayout bar, CharSequence text) {
        if (text == null) {
            return null;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        button.setAllCaps(true);
        if (builder.accentColor != 0) {
            button.setTextColor(builder.accentColor);
        }
        if (builder.mediumFont != null) {
            button.setTypeface(builder.mediumFont);
        }
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    private void onItemSelected(int position) {
        if (builder.singleChoiceCallback != null) {
            builder.selectedIndex = position;
            if (builder.alwaysCallSingleChoiceCallback || builder.positiveText == null) {
                builder.singleChoiceCallback.onSelection(this, position);
            }
            if (builder.positiveText == null && builder.autoDismiss) {
                dismiss();
            }
        } else if (builder.listCallback != null) {
            builder.listCallback.onSelection(this, position);
        } else if (builder.autoDismiss) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        ButtonCallback callback = builder.buttonCallback;
        if (view == positiveButton) {
            if (builder.singleChoiceCallback != null && !builder.alwaysCallSingleChoiceCallback) {
                builder.singleChoiceCallback.onSelection(this, builder.selectedIndex);
            }
            if (callback != null) {
                callback.onPositive(this);
            }
        } else if (view == negativeButton) {
            if (callback != null) {
                callback.onNegative(this);
            }
        } else if (view == neutralButton) {
            if (callback != null) {
                callback.onNeutral(this);
            }
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Collects the dialog's settings; build() builds the dialog.
     */
    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected Drawable icon;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected Typeface mediumFont;
        protected Typeface regularFont;
        protected int titleColor;
        protected int contentColor;
        protected int accentColor;
        protected GravityEnum titleGravity = GravityEnum.START;
        protected GravityEnum contentGravity = GravityEnum.START;
        /**
         * Stored but never read when the layout is built, so list rows keep their row layout's own
         * alignment. The library aligns its list items by this setting.
         */
        protected GravityEnum itemsGravity = GravityEnum.START;
        protected GravityEnum buttonsGravity = GravityEnum.END;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected CharSequence[] items;
        protected ListAdapter adapter;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected boolean alwaysCallSingleChoiceCallback;
        protected int selectedIndex = -1;
        protected ButtonCallback buttonCallback;
        protected DialogInterface.OnDismissListener dismissListener;
        protected boolean cancelable = true;
        /** Whether a button press (or a choice without buttons) dismisses the dialog by itself. */
        public boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** typeface: the medium font (title, buttons) and the regular font (text, list). */
        public Builder typeface(Typeface medium, Typeface regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        /** title from a string resource. */
        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        /** icon: shown beside the title. */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** title. */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** content from a string resource. */
        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** content: the message text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** titleColor. */
        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** contentColor. */
        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        /** accentColor: the button text color. */
        public Builder accentColor(int color) {
            this.accentColor = color;
            return this;
        }

        /** positiveText. */
        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** neutralText. */
        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        /** negativeText. */
        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** customView, wrapped in a ScrollView when asked. */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        /** items: the list rows. */
        public Builder items(CharSequence[] items) {
            this.items = items;
            return this;
        }

        /** itemsCallback: called with the index of a tapped row. */
        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            this.singleChoiceCallback = null;
            return this;
        }

        /** itemsCallbackSingleChoice: rows become single-choice, with the given row checked. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            this.listCallback = null;
            return this;
        }

        /** adapter: list rows from an adapter, with a callback for taps. */
        public Builder adapter(ListAdapter adapter, ListCallback callback) {
            this.adapter = adapter;
            this.listCallback = callback;
            return this;
        }

        /** callback: button presses. */
        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        /** dismissListener. */
        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /** alwaysCallSingleChoiceCallback: report every choice, not only the confirmed one. */
        public Builder alwaysCallSingleChoiceCallback() {
            this.alwaysCallSingleChoiceCallback = true;
            return this;
        }

        /** titleGravity START. */
        public Builder titleGravity() {
            this.titleGravity = GravityEnum.START;
            return this;
        }

        /** contentGravity START. */
        public Builder contentGravity() {
            this.contentGravity = GravityEnum.START;
            return this;
        }

        /** itemsGravity START. */
        public Builder itemsGravity() {
            this.itemsGravity = GravityEnum.START;
            return this;
        }

        /** buttonsGravity CENTER. */
        public Builder buttonsGravity() {
            this.buttonsGravity = GravityEnum.CENTER;
            return this;
        }

        /** build. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    /**
     * Button presses: onPositive, onNegative, onNeutral.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, int which);
    }

    public interface ListCallbackSingleChoice {
        /**
         * This stub never reads the boolean returned here. In the library, when every choice is
         * reported, the return value decides whether the tapped row becomes checked.
         */
        boolean onSelection(MaterialDialog dialog, int which);
    }
}
