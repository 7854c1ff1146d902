/*
 * Shows the rate-me card, a FrameLayout whose child fields are filled by ButterKnife after
 * inflation and then changed by the click listeners in RateMeItemView$$ViewInjector. Those
 * listeners post the two runnables declared here: one replaces the buttons and message with thanks
 * text, the other forces a redraw after the no animation.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class RateMeItemView extends FrameLayout implements ItemView {
    View yesButton;
    View noButton;
    View messageView;
    TextView afterTopTextView;
    TextView afterBottomTextView;
    FLTextView supportText;
    private FeedItem item;

    public RateMeItemView(Context context) {
        super(context);
    }

    public RateMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateMeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view fields stay null until this call, so no listener or runnable may touch them
        // before inflation has finished.
        ButterKnife.inject(this);
        // OR-ing in the underline flag keeps any paint flags the support text already had.
        supportText.setPaintFlags(supportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        this.item = item;
        // The card shows no item content; it only keeps the item for getItem and applies the
        // accent background.
        setBackgroundColor(getResources().getColor(R.color.theme_accent));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    static class ShowThanksRunnable implements Runnable {
        final RateMeItemView itemView;

        ShowThanksRunnable(RateMeItemView itemView) {
            this.itemView = itemView;
        }

        @Override
        public void run() {
            itemView.afterTopTextView.setText(itemView.getResources().getString(R.string.rate_me_thanks));
            itemView.afterBottomTextView.setText(itemView.getResources().getString(R.string.flip_hint));
            itemView.afterTopTextView.setVisibility(View.VISIBLE);
            itemView.afterBottomTextView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden views' space, so the card's size does
            // not change when the thanks text appears.
            itemView.yesButton.setVisibility(View.INVISIBLE);
            itemView.noButton.setVisibility(View.INVISIBLE);
            itemView.messageView.setVisibility(View.INVISIBLE);
        }
    }

    static class RedrawRunnable implements Runnable {
        final RateMeItemView itemView;

        RedrawRunnable(RateMeItemView itemView) {
            this.itemView = itemView;
        }

        @Override
        public void run() {
            itemView.invalidate();
        }
    }
}
