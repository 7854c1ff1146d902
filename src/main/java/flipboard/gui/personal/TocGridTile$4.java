package flipboard.gui.personal;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;

import rx.functions.Func1;

class TocGridTile$4 implements Func1<FeedItem, Boolean> {
   final TocGridTile tile;


   TocGridTile$4(TocGridTile tile) {
      this.tile = tile;
   }

   @Override
   public Boolean call(FeedItem item) {
      boolean hasText;
      if(ItemDisplayUtil.getItemText(item) != null) {
         hasText = true;
      } else {
         hasText = false;
      }

      return Boolean.valueOf(hasText);
   }
}
