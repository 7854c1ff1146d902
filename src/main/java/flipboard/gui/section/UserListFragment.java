/*
 * Fragment that builds a ListView of people from its arguments. onCreateView picks the list type
 * and service, requests friends or followers from the network, and on each response replaces
 * people with profile links made by linkFor. The adapter reads the shared people list by position,
 * and bindRow builds or reuses a row of avatar, name, @username and follow button. A tap opens the
 * tapped person's profile as a new Section. The request is composed with the fragment binding and
 * scheduler transformers before the subscriber runs.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;
import flipboard.model.Friend;
import flipboard.model.Image;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.Section;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.ObserverAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of people for the user to follow: the people the user knows on a service (argument
 * "serviceId"), for the email list, from the address book, or the followers of a user ("uid").
 * Each row has a follow button; tapping a row opens the person's profile.
 */
public class UserListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {
    /**
     * Shared by the adapter, the response handler and onItemClick; only onNext changes it, and it
     * then notifies the adapter.
     */
    final List<FeedSectionLink> people = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * Title of the screen showing a list of the given type.
     */
    public static String getTitle(Flap.FollowListType listType, int totalFollowersCount) {
        // The followers count chooses the plural form and is also formatted into the title, so 1
        // and 3 followers get different wording.
        if (listType == Flap.FollowListType.FOLLOWERS) {
            return FlipboardApplication.instance.getResources().getQuantityString(R.plurals.followers_title, totalFollowersCount, totalFollowersCount);
        }
        return FlipboardApplication.instance.getString(R.string.find_people_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        ListView listView = new ListView(context);
        // The layout resource 0 is never inflated, because getView is overridden to build rows
        // itself.
        adapter = new ArrayAdapter<FeedSectionLink>(context, 0, people) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(context, convertView, people.get(position));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Bundle args = getArguments();
        // valueOf throws if "listType" is missing or names no constant, so the arguments must
        // always carry a valid type.
        Flap.FollowListType listType = Flap.FollowListType.valueOf(args.getString("listType"));
        // The address book list comes from the contacts the server matched by email.
        final String service = listType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL ? "email" : args.getString("serviceId");
        // the followers list is of the user named by "uid"; the others are of the signed-in user
        (listType == Flap.FollowListType.FOLLOWERS ? FlapClient.getNetwork().getFollowers(args.getString("uid"), service) : FlapClient.getNetwork().getFriends(service))
                .compose(BindTransformer.<FriendsResponse>forFragment(this))
                .compose(new SchedulersTransformer<FriendsResponse>())
                .subscribe(new ObserverAdapter<FriendsResponse>() {
                    // Each response replaces the whole list: clear first, then add one link per
                    // friend; a null friends list leaves the list empty.
                    @Override
                    public void onNext(FriendsResponse response) {
                        people.clear();
                        if (response.friends != null) {
                            for (Friend friend : response.friends) {
                                // Every link carries the service the request was made with, which
                                // is "email" for the address book list.
                                people.add(linkFor(friend, service));
                            }
                        }
                        // Needed after the list changes so the ListView redraws its rows.
                        adapter.notifyDataSetChanged();
                    }
                });
        return listView;
    }

    /**
     * The profile of a person, as the follow button and the profile screen need it.
     */
    static FeedSectionLink linkFor(Friend friend, String service) {
        // Builds a user profile link from a friend: for friend id 42, remoteid is
        // "flipboard/user%2F42" (%2F is an escaped slash) and userID is "42".
        FeedSectionLink link = new FeedSectionLink();
        link.type = "user";
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + friend.id;
        link.userID = String.valueOf(friend.id);
        link.username = friend.username;
        link.title = friend.name;
        link.service = service;
        // Without a friend image no Image is attached to the link.
        if (friend.image != null) {
            Image image = new Image();
            image.smallURL = friend.image;
            link.image = image;
        }
        return link;
    }

    private View bindRow(Context context, View convertView, FeedSectionLink person) {
        LinearLayout row;
        // A recycled row is reused as is; a new one is built with ids on its parts, so both paths
        // fill content through the same findViewById lookups below.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
            row.setPadding(padding, padding, padding, padding);
            FLImageView avatar = new FLImageView(context);
            avatar.setId(R.id.image);
            avatar.setClipRound(true);
            // The avatar is a square four item paddings wide.
            row.addView(avatar, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            LinearLayout names = new LinearLayout(context);
            names.setOrientation(LinearLayout.VERTICAL);
            names.setPadding(padding, 0, padding, 0);
            FLTextView name = new FLTextView(context);
            name.setId(R.id.title);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            names.addView(name);
            FLTextView username = new FLTextView(context);
            username.setId(R.id.subtitle);
            username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            username.setTextColor(getResources().getColor(R.color.secondary_text));
            names.addView(username);
            // Weight 1 lets the name column take the width between the avatar and the follow
            // button.
            row.addView(names, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            FollowButton followButton = new FollowButton(context);
            followButton.setId(R.id.follow_button);
            // Follows made from this button are recorded as coming from a profile.
            followButton.setFrom(UsageEvent.SectionNavFrom.profile.name());
            row.addView(followButton);
        }
        FLImageView avatar = (FLImageView) row.findViewById(R.id.image);
        // Clearing when there is no image keeps a recycled row from showing the previous person's
        // picture.
        if (person.image != null) {
            avatar.setImage(person.image);
        } else {
            avatar.clearImage();
        }
        ((FLTextView) row.findViewById(R.id.title)).setText(person.title);
        ((FLTextView) row.findViewById(R.id.subtitle)).setText(person.username != null ? "@" + person.username : null);
        ((FollowButton) row.findViewById(R.id.follow_button)).setSectionLink(person);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes people directly, since the ListView has no header rows; the person's
        // link becomes a new Section to open.
        ActivityUtil.openSection((FlipboardActivity) getActivity(), new Section(people.get(position)), UsageEvent.SectionNavFrom.profile.name());
    }
}
