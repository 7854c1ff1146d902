/*
 * A video detail page: the video's picture fills a black page, with a centred play button and a
 * bottom panel showing the title and description. setItem fills these from the item. A tap
 * anywhere plays the item's video, passing the remote id of the hosting activity's section when
 * there is one.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.VideoUtil;

/**
 * A video item in the detail screen: the video's picture with a play button, its title and
 * description; tapping plays the video.
 */
public class VideoDetailTabletView extends FrameLayout implements DetailView, View.OnClickListener {
    private final FLImageView imageView;
    private final FLTextView titleView;
    private final FLTextView descriptionView;
    /**
     * Null until setItem; taps before that do nothing.
     */
    private FeedItem item;

    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new FLImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.video_play_button);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        // Twice the usual item padding, so the text sits well in from the edges of its panel.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0x80000000);
        titleView = new FLTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        text.addView(titleView);
        descriptionView = new FLTextView(context);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.addView(descriptionView);
        // The text panel is added after the picture and play button, so it is drawn over them
        // along the bottom.
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(this);
    }

    public final void setItem(FeedItem item) {
        this.item = item;
        // An item without an image leaves whatever picture the view showed before.
        if (item.getImage() != null) {
            imageView.setImage(item.getImage());
        }
        titleView.setText(ItemDisplayUtil.getTitleText(item));
        String description = ItemDisplayUtil.getDetailText(item);
        descriptionView.setText(description);
        // A null description hides its view, so the panel shrinks to the title.
        descriptionView.setVisibility(description != null ? VISIBLE : GONE);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void onClick(View view) {
        if (item != null) {
            // Only a FlipboardActivity host supplies a section; any other context passes no
            // section id.
            Section section = getContext() instanceof FlipboardActivity ? ((FlipboardActivity) getContext()).getSection() : null;
            VideoUtil.playVideo(getContext(), item, section != null ? section.tocSection.remoteid : null, false);
        }
    }
}
