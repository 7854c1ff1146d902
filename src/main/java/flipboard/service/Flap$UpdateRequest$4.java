/*
 * Crash listener bound to one feed item; its description is that item serialized to JSON, followed
 * by a blank line.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;

class Flap$UpdateRequest$4 extends FlCrashListener
{
  final Flap$UpdateRequest request;
  final FeedItem item;

  Flap$UpdateRequest$4(Flap$UpdateRequest request, FeedItem item)
  {
    super();
    this.request = request;
    this.item = item;
  }

  @Override
  public final String getDescription()
  {
    return JsonSerializationWrapper.toJson(this.item) + "\n\n";
  }
}
