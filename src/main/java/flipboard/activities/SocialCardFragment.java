/*
 * Builds a social card view in code: the item's title and attribution, a CommentaryList bound to
 * the primary item and, when that item accepts replies, a comment box. setItem has to run before
 * the view is created, since onCreateView reads the item fields; the host sets section and the
 * flags directly. Sending a comment posts it with its mentions through the network client and then
 * asks for the item's commentary again. The send button stays disabled while a request is in
 * flight.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Collections;

import flipboard.app.R;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.FLToast;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ObserverAdapter;

/**
 * The social card of an item: what it is and who posted it, with its comments and a box to add a
 * comment (people are mentioned with "@name"). Shown as a dialog (isModal) or inside a screen.
 */
public class SocialCardFragment extends DialogFragment {
    /**
     * The item whose comments are listed and replied to; setItem derives it from the given item.
     */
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
        // The given item fills the secondary and current roles, and the primary role takes what
        // getPrimaryItem returns for it.
        primaryItem = item.getPrimaryItem();
        secondaryItem = item;
        currentItem = item;
    }

    public final void setDialogStyle(int themeResId) {
        // No title bar when shown as a dialog, using the caller's theme.
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // currentItem wins over primaryItem; with neither set, only the empty padded background is
        // returned.
        FeedItem item = currentItem != null ? currentItem : primaryItem;
        // 16dp converted to pixels, e.g. 32 px on a screen with density 2.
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
        // The comments belong to the primary item; when primaryItem is unset it is derived from
        // the shown item.
        FeedItem primary = primaryItem != null ? primaryItem : item.getPrimaryItem();
        // An item without a service is looked up as the "flipboard" service.
        ConfigService service = FlipboardManager.instance.getConfigService(primary.service != null ? primary.service : "flipboard");
        CommentaryList comments = (CommentaryList) inflater.inflate(R.layout.card_comment_list, root, false);
        comments.setActivity(activity);
        comments.bind(section, service, primary);
        // Height 0 with weight 1 lets the comment list take all the space left between the header
        // and the comment box.
        root.addView(comments, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (primary.canReply) {
            root.addView(createCommentBox(activity, primary));
        }
        return root;
    }

    /**
     * The comment box: the text with its mentions goes to the server, then the item's commentary
     * is fetched again, which redraws the comment list.
     */
    private View createCommentBox(final FlipboardActivity activity, final FeedItem primary) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        final FLMentionEditText text = new FLMentionEditText(activity);
        text.setId(R.id.social_card_comment_text);
        text.setHint(R.string.social_card_comment_hint);
        box.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button send = new Button(activity);
        send.setId(R.id.social_card_comment_send);
        send.setText(R.string.card_comments_empty_reply_v2);
        box.addView(send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = text.getStrippedText();
                // An empty stripped text sends nothing and leaves the button enabled.
                if (comment.isEmpty()) {
                    return;
                }
                // Disabled until the request answers on either path, so one tap sends one comment.
                send.setEnabled(false);
                FlapClient.getNetwork().comment(primary.getSocialId(), comment, text.getMentions())
                        .compose(new SchedulersTransformer<FlapObjectResult<FLObject>>())
                        .subscribe(new ObserverAdapter<FlapObjectResult<FLObject>>() {
                            @Override
                            public void onNext(FlapObjectResult<FLObject> result) {
                                send.setEnabled(true);
                                // A server-side failure keeps the typed text in the box for
                                // another try.
                                if (!result.success) {
                                    FLToast.showError(activity, activity.getString(R.string.compose_title_error));
                                    return;
                                }
                                // The box is cleared only after a successful post, and the
                                // commentary fetch that follows has no handling of its own here.
                                text.setText(null);
                                FlipboardManager.instance.fetchCommentary(Collections.singletonList(primary), new Flap$CommentaryObserver() {
                                    @Override
                                    public void notifySuccess(Object result) {
                                    }

                                    @Override
                                    public void notifyFailure(String message) {
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network error also re-enables the button and keeps the text,
                                // with a message different from the server-side failure.
                                send.setEnabled(true);
                                FLToast.showError(activity, activity.getString(R.string.compose_title_error_no_server));
                            }
                        });
            }
        });
        return box;
    }
}
