/*
 * Holds a single chat message that equals another message only when their ids match. The no-arg
 * constructor leaves every field null.
 */
package flipboard.flipchat;

import flipboard.json.JsonSerializable;
import flipboard.model.FeedItem;

public class FLMessage extends JsonSerializable
{
    public String id;
    public FLParticipant author;
    public String message;
    /**
     * Null for a plain text message. The conversation list then shows message instead of a
     * shared-item preview.
     */
    public FeedItem feedItem;

    public FLMessage()
  {
  }

    public FLMessage(String id, FLParticipant author, String message, FeedItem feedItem)
  {
    this();
    this.id = id;
    this.author = author;
    this.message = message;
      this.feedItem = feedItem;
  }

  @Override
  public int hashCode()
  {
    return this.id.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof FLMessage))
      return this.id.equals(((FLMessage)other).id);
    return false;
  }
}
