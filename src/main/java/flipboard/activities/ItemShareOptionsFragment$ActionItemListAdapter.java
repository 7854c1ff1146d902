/*
 * Backs the dialog's ListView, where each entry in actions is a string key. The "share_targets"
 * key maps to the prebuilt grid view passed in, and every other key gets an inflated row whose
 * icon and label are chosen by the key. Clicks run the matching action through SocialHelper,
 * ImageSave or the fragment's debugDialog, using the fragment's section, item and navFrom. The
 * dialog is then dismissed. The fragment fills actions after constructing this adapter, with
 * "share_targets" first.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageSave;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

class ActionItemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final ItemShareOptionsFragment fragment;
    /**
     * Keys are kept in display order. ItemShareOptionsFragment.onCreateView adds them after
     * setting this adapter on the list, but before it returns the view.
     */
    List<String> actions = new ArrayList<>();
    /**
     * A single grid view that is returned as the row for every "share_targets" position.
     */
    private final View gridView;

    public ActionItemListAdapter(ItemShareOptionsFragment fragment, View gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    private String getAction(int position) {
        return actions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAction(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the grid row and type 1 is an action row. Together these match getViewTypeCount,
     * so the list keeps recycled grid and action rows apart.
     */
    @Override
    public int getItemViewType(int position) {
        String actionName = getAction(position);
        return actionName.equals("share_targets") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        int type = getItemViewType(position);
        // The grid row is never inflated here; the same view passed to the constructor is
        // returned.
        if (type == 0) {
            rowView = gridView;
        } else {
            LayoutInflater inflater = (LayoutInflater) ((FlipboardActivity) fragment.getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent width is 0 until the parent has been measured. In that case the row keeps
            // the width from its layout.
            int parentWidth = parent.getMeasuredWidth();
            rowView = inflater.inflate(R.layout.dialog_fragment_share_item_action_item, parent, false);
            if (parentWidth != 0) {
                // Inflating with a parent but attachToRoot false gives the row layout params, so
                // getLayoutParams is non-null here.
                ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
                layoutParams.width = parentWidth;
            }

            int iconResource;
            String text;
            ImageView iconImageView = (ImageView) rowView.findViewById(R.id.action_item_icon);
            FLTextView actionItemTextView = (FLTextView) rowView.findViewById(R.id.action_item_text);
            switch (getAction(position)) {
                case "option_add_to_magazine":
                    iconResource = R.drawable.share_add_to_magazine;
                    text = fragment.getString(R.string.item_share_add_to_magazine);
                    break;
                case "option_remove_from_magazine":
                    iconResource = R.drawable.share_option_default;
                    text = fragment.getString(R.string.remove_from_magazine);
                    break;
                case "option_promote_to_cover":
                    iconResource = R.drawable.share_promote_to_cover;
                    text = fragment.getString(R.string.promote_to_cover);
                    break;
                case "option_save_image_to_disk":
                    iconResource = R.drawable.share_save_image_to_disk;
                    text = fragment.getString(R.string.item_share_save_image_to_disk);
                    break;
                case "option_read_later":
                    iconResource = R.drawable.share_read_later;
                    // The label names the user's subscription service when it has a display name.
                    // Otherwise the default label is used.
                    ConfigService subscriptionService = fragment.flipboardManager.user.getSubscriptionService();
                    if (subscriptionService != null && subscriptionService.displayName() != null) {
                        text = Format.format(fragment.getString(R.string.item_share_subscribe_format), subscriptionService.displayName());
                    } else {
                        text = fragment.getString(R.string.item_share_subscribe_default);
                    }
                    break;
                case "option_view_on_web":
                    iconResource = R.drawable.share_view_on_web;
                    text = fragment.getString(R.string.item_share_view_on_web);
                    break;
                case "option_less_like_this":
                    iconResource = R.drawable.share_less_like_this;
                    text = fragment.getString(R.string.item_share_less_like_this);
                    break;
                case "option_flag_inappropriate":
                    iconResource = R.drawable.share_flag_inappropriate;
                    text = fragment.getString(R.string.item_share_flag_inappropriate);
                    break;
                case "option_report_bug":
                    iconResource = R.drawable.share_report_bug;
                    text = fragment.getString(R.string.share_report_bug_action_label);
                    break;
                case "option_debug":
                    iconResource = R.drawable.share_option_default;
                    text = fragment.getString(R.string.bug_report_options_debug);
                    break;
                // Unknown keys get icon resource 0 and null text.
                default:
                    iconResource = 0;
                    text = null;
                    break;
            }

            iconImageView.setImageResource(iconResource);
            actionItemTextView.setText(text);
        }

        return rowView;
    }

    /**
     * The same actions list drives getView, so a click position maps to the key shown at that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
        // Strings with no case, such as "share_targets", do nothing here but still reach
        // fragment.dismissAllowingStateLoss() below.
        switch (getAction(position)) {
            case "option_add_to_magazine":
                SocialHelper.shareFromDetail(activity, fragment.section, fragment.item, fragment.navFrom);
                break;
            case "option_remove_from_magazine":
                SocialHelper.removeFromMagazine(activity, fragment.item, fragment.section);
                break;
            case "option_promote_to_cover":
                SocialHelper.updateSectionCover(activity, fragment.item, fragment.section);
                break;
            case "option_save_image_to_disk":
                ImageSave.saveImage(activity, fragment.item, fragment.section);
                break;
            case "option_read_later":
                FeedItem item = fragment.item;
                Section section = fragment.section;
                SocialHelper.readLater(activity, item);
                break;
            case "option_view_on_web":
                SocialHelper.openSourceLink(activity, fragment.item);
                break;
            case "option_less_like_this":
                SocialHelper.showMuteOptions(activity, fragment.section, fragment.item);
                break;
            case "option_flag_inappropriate":
                SocialHelper.showFlagDialog(activity, fragment.section, fragment.item);
                break;
            case "option_report_bug":
                SocialHelper.openSectionForItem(activity, fragment.item, fragment.section);
                break;
            case "option_debug":
                // newInstance only adds "option_debug" when a debug dialog was given. This null
                // check covers the field still being unset.
                if (fragment.debugDialog != null) {
                    fragment.debugDialog.show();
                }
                break;
        }

        // Runs after every click, including the debug one, whose dialog is shown on its own. The
        // state-loss variant lets the dismiss go through even after the activity has saved its
        // state.
        fragment.dismissAllowingStateLoss();
    }
}
