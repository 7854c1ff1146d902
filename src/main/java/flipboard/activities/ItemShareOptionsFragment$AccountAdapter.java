/*
 * Builds one cell of the share-target grid for each AccountItem. The four built-in types (email,
 * the two WeChat types and other apps) hide the FLImageView and show a fixed drawable. A service
 * item shows its service icon instead. Each cell is tagged with its AccountItem so that
 * ItemShareOptionsFragment.onItemClick can read the item back. It also gets a spoken description
 * taken from the service name or a fixed title.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;

import java.util.List;

class AccountAdapter extends ArrayAdapter<AccountItem> {
    final ItemShareOptionsFragment fragment;

    AccountAdapter(ItemShareOptionsFragment fragment, Context context, List<AccountItem> accounts) {
        // The resource and text-view ids are both 0. The ArrayAdapter default row is never used,
        // because getView is overridden and inflates its own layout.
        super(context, 0, 0, accounts);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountItem item = getItem(position);
        // The inflater comes from the fragment's activity, so the fragment must be attached while
        // the grid builds its cells.
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // Each call inflates a new cell, so whatever convertView came in is replaced.
        convertView = inflater.inflate(R.layout.dialog_fragment_share_item_view, parent, false);
        final FLImageView socialIcon = (FLImageView) convertView.findViewById(R.id.share_service_icon);
        final ImageView iconImage = (ImageView) convertView.findViewById(R.id.item_share_options_icon_image);

        if (item.type == AccountItem.Type.wechat_chat) {
            socialIcon.setVisibility(View.GONE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.share_wechat);
        } else if (item.type == AccountItem.Type.wechat_stream) {
            socialIcon.setVisibility(View.GONE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.share_wechat_moment);
        } else if (item.type == AccountItem.Type.email) {
            socialIcon.setVisibility(View.GONE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.share_mail);
        } else if (item.type == AccountItem.Type.other_apps) {
            socialIcon.setVisibility(View.GONE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.share_other);
        } else if (item.type == AccountItem.Type.service_not_signed_in) {
            socialIcon.setImage(item.service.getIcon());
        } else if (item.account != null) {
            socialIcon.setImage(item.service.getIcon());
        }

        convertView.setTag(item);
        // The description is the service name when there is one. Otherwise it is the email title
        // for email, the WeChat title for either WeChat type, and the "more" title for other_apps.
        convertView.setContentDescription(item.service != null ? item.service.getName() :
                item.type == AccountItem.Type.email ? FlipboardApplication.instance.getString(R.string.share_email_title) :
                        item.type == AccountItem.Type.wechat_chat || item.type == AccountItem.Type.wechat_stream ?
                                FlipboardApplication.instance.getString(R.string.share_wechat_title) :
                                FlipboardApplication.instance.getString(R.string.share_more_title));
        return convertView;
    }
}
