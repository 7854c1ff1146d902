package flipboard.gui.personal;

import android.view.View;

import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Action1;

class TocGridTile$3 implements Action1<List<FeedItem>> {
   final TocGridTile tile;
   final Section section;


   TocGridTile$3(TocGridTile tile, Section section) {
      this.tile = tile;
      this.section = section;
   }

   @Override
   public void call(List<FeedItem> items) {
      if(this.tile.isHovered() && this.section == this.tile.section) {
         FeedItem coverItem = this.tile.section.coverItem;
         int color = this.tile.getDominantColor(coverItem);
         this.tile.showOverlay(color);
         FLStaticTextView[] texts = this.tile.itemTexts;
         int count = texts.length;

         for(int index = 0; index < count; ++index) {
            FLStaticTextView text = texts[index];
            if(this.tile.message.getVisibility() != 0 && items.size() > index) {
               text.setVisibility(View.VISIBLE);
               FeedItem item = items.get(index);
               text.setText(ItemDisplayUtil.getItemText(item));
            } else {
               text.setVisibility(8);
            }
         }
      }

   }
}
