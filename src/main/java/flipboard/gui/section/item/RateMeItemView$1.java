package flipboard.gui.section.item;

import android.view.View;

/**
 * Final state after the yes click: shows both follow-up lines and hides the prompt controls.
 */
class RateMeItemView$1 implements Runnable {
    final RateMeItemView itemView;

    RateMeItemView$1(RateMeItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {
        itemView.afterTopTextView.setText(itemView.getResources().getString(2131361940));
        itemView.afterBottomTextView.setText(itemView.getResources().getString(2131362338));
        itemView.afterTopTextView.setVisibility(View.VISIBLE);
        itemView.afterBottomTextView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the controls' space, so the card's size does not
        // change.
        itemView.yesButton.setVisibility(View.INVISIBLE);
        itemView.noButton.setVisibility(View.INVISIBLE);
        itemView.messageView.setVisibility(View.INVISIBLE);
    }
}
