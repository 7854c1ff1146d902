/*
 * Shows a pagebox card that prompts the user to take an account or social action. setPagebox
 * stores the pagebox and its render hints and passes the hint type to setData; onDataSet and
 * onClick switch on the inherited data value, matching one of four type strings. onDataSet fills
 * the title, body, button label, background and header icon. onClick logs a pagebox_tap usage
 * event and opens the screen for that type. setItem only records the section id for the usage
 * event, and getItem returns null.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

/**
 * An instructional view type, shown as a pagebox.
 */
public class EducationModuleView extends GenericEducationView<String> implements View.OnClickListener, PageboxView {

    private String sectionId;
    private SidebarGroup pagebox;
    private SidebarGroup$RenderHints renderHints;

    public EducationModuleView(Context context) {
        super(context);
    }

    public EducationModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EducationModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The background image and the button share one click handler, so both lead to the same
     * action.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
        this.pagebox = pagebox;
        // Render hints supply the type passed to setData and later the page index and background
        // image.
        renderHints = pagebox.getPageboxHints();
        setData(renderHints.type);
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        if (section != null) {
            this.sectionId = section.tocSection.remoteid;
        }
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Without data there is nothing to act on, so no event is logged; a switch on a null
        // String would also throw.
        if (data == null) {
            return;
        }
        UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                .set(UsageEvent.CommonEventData.type, pagebox.usageType)
                .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex).submit();

        switch (data) {
            case "pageboxCreateAccount": {
                ActivityUtil.openCreateAccountWithInvite(getContext(), "pagebox");
                break;
            }
            case "pageboxAddService": {
                String title = getResources().getString(R.string.accounts_header);
                // The two settings branches differ only in title and numeric argument passed to
                // createIntent.
                Intent intent = GenericFragmentActivity.createIntent(getContext(), title, 2);
                getContext().startActivity(intent);
                break;
            }
            case "pageboxFindFriends": {
                String title = getResources().getString(R.string.find_people_title);
                Intent intent = GenericFragmentActivity.createIntent(getContext(), title, 5);
                getContext().startActivity(intent);
                break;
            }
            case "pageboxCompleteProfile": {
                Intent intent = new Intent(getContext(), UpdateAccountActivity.class);
                getContext().startActivity(intent);
                break;
            }
        }
    }

    @Override
    public final void onDataSet() {
        // Stays 0 when data matches none of the four types; data must be non-null here because a
        // switch on a null String throws.
        int buttonTextResId = 0;
        switch (data) {
            case "pageboxCreateAccount":
                buttonTextResId = R.string.pagebox_create_account_button;
                break;
            case "pageboxAddService":
                buttonTextResId = R.string.pagebox_add_service_button;
                break;
            case "pageboxFindFriends":
                buttonTextResId = R.string.pagebox_find_friends_button;
                break;
            case "pageboxCompleteProfile":
                buttonTextResId = R.string.pagebox_complete_profile_button;
                break;
        }
        titleTextView.setText(pagebox.title);
        bodyTextView.setText(pagebox.description);
        buttonView.setText(buttonTextResId);
        backgroundImageView.setImage(renderHints.backgroundImage);
        headerIconView.setImageResource(R.drawable.education_header_icon);
    }
}
