/*
 * A vertical LinearLayout built entirely in code. init adds a CompositeFLToolbar and gives it a
 * custom title view, and showFranchiseHeader can later add one franchise row underneath, replacing
 * any earlier row. The title view's children carry fixed ids so other code can find and fill them,
 * and the logo and chevron start hidden. Both constructors run the same init, so a view inflated
 * from XML and one built in code end up with the same structure.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.CompositeFLToolbar;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FLAdManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

import java.util.List;

/**
 * The top of a section page: the section toolbar, whose title view holds the masthead (title text
 * or logo) and the subsection chevron, and below it optional rows such as a franchise header or a
 * topic header.
 */
public class SectionHeaderView extends LinearLayout {
    public CompositeFLToolbar toolbar;
    /**
     * Kept so that a second showFranchiseHeader call can remove the earlier row first.
     */
    private View franchiseHeader;

    public SectionHeaderView(Context context) {
        super(context);
        init();
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        toolbar = new CompositeFLToolbar(getContext());
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The toolbar is attached by setInverted when the page sets up its header.
        toolbar.setCustomTitleView(createTitleView());
    }

    /**
     * The masthead: the section title (or its logo) followed by the chevron that opens the
     * subsections.
     */
    private View createTitleView() {
        Context context = getContext();
        LinearLayout titleView = new LinearLayout(context);
        titleView.setOrientation(HORIZONTAL);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The whole title row takes the secondary_button id, so a lookup by that id finds the row,
        // not one of its children.
        titleView.setId(R.id.secondary_button);

        FLTextView masthead = new FLTextView(context);
        masthead.setId(R.id.masthead);
        masthead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        masthead.setTypeface(Typeface.DEFAULT_BOLD);
        // Single line, so a long title is cut instead of making the toolbar taller.
        masthead.setSingleLine(true);
        titleView.addView(masthead, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        FLImageView logo = new FLImageView(context);
        logo.setId(R.id.masthead_logo);
        logo.setVisibility(GONE);
        // The logo box is half the action bar's height and four times as wide; for example, a 56
        // px bar gives 28 × 112 px.
        int logoHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) / 2;
        titleView.addView(logo, new LayoutParams(logoHeight * 4, logoHeight));

        ImageView chevron = new ImageView(context);
        chevron.setId(R.id.button_section_title);
        // Starts GONE, so it takes no space until something makes it visible.
        chevron.setVisibility(GONE);
        titleView.addView(chevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return titleView;
    }

    public final CompositeFLToolbar getCompositeToolbar() {
        return toolbar;
    }

    public final View getView() {
        return this;
    }

    /**
     * Shows the franchise row under the toolbar: its title, the reason text and, when the hints
     * give one, a background picture. Tapping it opens the franchise's section and records the
     * click.
     */
    public final void showFranchiseHeader(String title, String reasonText, List<SidebarGroup$RenderHints> renderHints, final String franchiseTitle, final List<String> clickTrackingUrls, final String remoteId, final String clickValue) {
        // Only one franchise row exists at a time: the old row is removed, and the new one is
        // appended after any other rows.
        if (franchiseHeader != null) {
            removeView(franchiseHeader);
        }
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        // Vertical padding is half the horizontal; for example, 16 gives 16 left and right and 8
        // top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setBackgroundResource(R.color.scrubber_selected);

        FLTextView titleView = new FLTextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(getResources().getColor(R.color.white));
        row.addView(titleView);
        // A null reasonText leaves the row with only the title.
        if (reasonText != null) {
            FLTextView reasonView = new FLTextView(context);
            reasonView.setText(reasonText);
            reasonView.setTextColor(getResources().getColor(R.color.white));
            row.addView(reasonView);
        }
        // Only the first render hint is read, and only for its background image. The picture spans
        // the row and is six paddings high.
        if (renderHints != null && !renderHints.isEmpty() && renderHints.get(0).backgroundImage != null) {
            FLImageView background = new FLImageView(context);
            background.setImage(renderHints.get(0).backgroundImage);
            row.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 6));
        }
        // Without a remote id the row gets no click listener, so no tracking is sent either.
        if (remoteId != null) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported, with the given value and tracking URLs, before the
                    // section opens.
                    FLAdManager.trackClick(clickValue, clickTrackingUrls);
                    android.os.Bundle extras = new android.os.Bundle();
                    // The opened section gets the layout nav-from name under the "source" key.
                    extras.putString("source", UsageEvent.SectionNavFrom.layout.name());
                    ActivityUtil.openSection(getContext(), remoteId, extras);
                }
            });
        }
        // Stored so that the next call can find and remove this row.
        franchiseHeader = row;
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
