package flipboard.gui.personal;

import flipboard.model.FeedItem;

import rx.functions.Func1;

class TocGridTile$5 implements Func1<FeedItem, FeedItem> {
   final TocGridTile tile;


   TocGridTile$5(TocGridTile tile) {
      this.tile = tile;
   }

   @Override
   public FeedItem call(FeedItem item) {
      FeedItem result;
      if(item.isGroup() && !item.items.isEmpty()) {
         result = (FeedItem)item.items.get(0);
      } else {
         result = item;
      }

      return result;
   }
}
