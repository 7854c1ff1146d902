/*
 * Conversation model whose identity is its id alone. equals and hashCode look only at id, so two
 * instances with different participants or colors but the same id are equal.
 */
package flipboard.flipchat;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

public class FLConversation extends JsonSerializable
{
    public String id;
    public List<FLParticipant> participants;
    public int color;
    public FLMessage lastMessage;

    public FLConversation()
    {
    }

    public FLConversation(String id, List<FLParticipant> participants, int color, FLMessage lastMessage)
    {
        this();
        this.id = id;
        this.participants = participants;
        this.color = color;
        this.lastMessage = lastMessage;
    }

    @Override
    public int hashCode()
    {
        // Throws NullPointerException when id is null; equals does the same when called on an
        // instance whose id is null.
        return this.id.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if ((other instanceof FLConversation))
            return this.id.equals(((FLConversation)other).id);
        return false;
    }

    public List<FLParticipant> participantsExcludingMe()
    {
        // Copies the list first, so the stored participants stay unchanged. remove matches through
        // FLParticipant.equals, that is by id, and drops only the first entry with the current
        // user's id.
        ArrayList list = new ArrayList(this.participants);
        list.remove(FLParticipant.me());
        return list;
    }

    public FLParticipant getOnlyOtherParticipant()
    {
        // If the current user is the only participant, the list is empty and get(0) throws
        // IndexOutOfBoundsException. With several others, it returns the first in list order.
        return participantsExcludingMe().get(0);
    }

}
