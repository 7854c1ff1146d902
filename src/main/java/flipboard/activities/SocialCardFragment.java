package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

/**
 * The social card of an item: what it is and who posted it, with its comments. Shown as a dialog
 * (isModal) or inside a screen.
 */
public class SocialCardFragment extends DialogFragment {
    public FeedItem primaryItem;
    public FeedItem secondaryItem;
    public FeedItem currentItem;
    public Section section;
    public boolean isModal;
    /** Whether the item itself is shown above the comments. */
    public boolean showMainItem = true;
    public boolean showToolbar = true;
    public UsageEvent.SocialCardNavFrom navFrom;

    /**
     * The item the card is about, for all three roles.
     */
    public final void setItem(FeedItem item) {
        primaryItem = item.getPrimaryItem();
        secondaryItem = item;
        currentItem = item;
    }

    public final void setDialogStyle(int themeResId) {
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        FeedItem item = currentItem != null ? currentItem : primaryItem;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(getResources().getColor(R.color.white));
        if (item == null) {
            return root;
        }
        if (showMainItem) {
            FLTextView title = new FLTextView(activity);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(getResources().getColor(R.color.text_title));
            title.setText(ItemDisplayUtil.getItemText(item));
            root.addView(title);
            String attribution = ItemDisplayUtil.getSubtitleText(item);
            if (attribution != null) {
                FLTextView subtitle = new FLTextView(activity);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                subtitle.setTextColor(getResources().getColor(R.color.secondary_text));
                subtitle.setText(attribution);
                root.addView(subtitle);
            }
        }
        FeedItem primary = primaryItem != null ? primaryItem : item.getPrimaryItem();
        ConfigService service = FlipboardManager.instance.getConfigService(primary.service != null ? primary.service : "flipboard");
        CommentaryList comments = (CommentaryList) inflater.inflate(R.layout.card_comment_list, root, false);
        comments.setActivity(activity);
        comments.bind(section, service, primary);
        root.addView(comments, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
