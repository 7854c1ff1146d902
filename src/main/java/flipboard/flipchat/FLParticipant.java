/*
 * Holds a chat participant, identified by id alone for equals and hashCode. me() builds the
 * participant for the signed-in user from FlipboardManager's current user and that user's
 * "flipboard" account.
 */
package flipboard.flipchat;

import flipboard.json.JsonSerializable;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

public class FLParticipant extends JsonSerializable
{
    public String id;
    public String name;
    public String avatar;
    public String sectionLink;

    public FLParticipant()
    {
    }

    public FLParticipant(String id, String name, String avatar, String sectionLink)
    {
        this();
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.sectionLink = sectionLink;
    }

    @Override
    public int hashCode()
    {
        return this.id.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if ((other instanceof FLParticipant))
            return this.id.equals(((FLParticipant)other).id);
        return false;
    }

    public static FLParticipant me()
    {
        User user = FlipboardManager.instance.user;
        Account account = user.getAccountForService("flipboard");
        // Builds a new object on every call. It still matches stored participants, because
        // equality uses only the id, here the user's uid. If getAccountForService returns null,
        // account.profile throws NullPointerException.
        return new FLParticipant(user.uid, account.profile.screenname, account.profile.getProfileImage(), new Section(account).tocSection.remoteid);
    }

}
