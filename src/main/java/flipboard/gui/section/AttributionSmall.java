/*
 * A compact attribution row that shows an item's attribution text and, when allowed, a flip
 * button, and recolors both for inverted backgrounds. Child views are injected once inflation
 * finishes, and bind then fills them for each item. setInverted and updateFlipButton share the
 * inverted flag, so the button's icon and tint follow the current color scheme.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;

import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;

public class AttributionSmall extends FLRelativeLayout implements Attribution {

    // injected by AttributionSmall$$ViewInjector
    public FLTextView titleTextView;
    /**
     * Package-private so the injector in the same package can assign it.
     */
    FLImageView serviceIconImageView;
    public FLChameleonImageView flipButton;

    public boolean inverted;
    /**
     * Only setInverted reads this flag, so it must be set before setInverted runs to keep that
     * call from applying the selectable background.
     */
    private boolean touchFeedbackDisabled;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        setTag(item);
        String title = ItemDisplayUtil.getAttributionText(item);
        // An empty attribution text hides the title entirely instead of leaving a blank line.
        if (!JavaUtil.isEmpty(title)) {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(GONE);
        }

        // The button is hidden otherwise, so a reused view does not keep it visible from an earlier
        // item that qualified.
        if (item.canShareLink && FlipboardApplication.instance.isPhone() && !FlipboardManager.instance.isRestricted()) {
            flipButton.setVisibility(VISIBLE);
            updateFlipButton();
        } else {
            flipButton.setVisibility(GONE);
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;

        // Re-tinting here keeps the button matched to the new scheme without calling bind again.
        updateFlipButton();

        int colorResource = inverted ? R.color.text_inverted : R.color.attribution_title_text;
        titleTextView.setTextColor(getResources().getColor(colorResource));

        if (!touchFeedbackDisabled) {
            setBackgroundResource(inverted ? R.drawable.selectable_background_inverted : R.drawable.selectable_background);
        }
    }

    private void updateFlipButton() {
        // The experiment flag picks the icon. The standard style colors it through the chameleon
        // view's default color, which is the theme color unless inverted, while the other style
        // tints it through FlipboardUtil.
        if (Experiments.useStandardItemActions) {
            flipButton.setImageResource(R.drawable.item_action_flip);
            flipButton.setDefaultColorResource(inverted ? R.color.text_inverted : Experiments.themeResId);
        } else {
            flipButton.setImageResource(R.drawable.item_action_flip_alt);
            FlipboardUtil.tintButton(flipButton, inverted, false);
        }
    }

    public void setTouchFeedbackDisabled(boolean disabled) {
        this.touchFeedbackDisabled = disabled;
    }

}
