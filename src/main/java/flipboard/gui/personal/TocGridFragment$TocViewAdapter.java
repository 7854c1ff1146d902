/*
 * Turns the user's section list into tiles for the dynamic TOC grid. Each Section becomes either a
 * cover tile or, when the fragment's showTopicPicker flag is set, the synthetic topic-picker tile,
 * which is recognised by its remoteid. A click sends a tile to sign-in, to the topic picker or to
 * the section itself. A drop is written back into the user's section list, or removes a section
 * when it lands on the fragment's button. The adapter reads the fragment's gridView,
 * touchingButton flag and button views, so it must only be used after the fragment's onCreateView
 * has set them.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

class TocGridFragment$TocViewAdapter implements FLDynamicGridView$ViewAdapter {
   /**
    * Placeholder backgrounds, cycled by grid position so that neighbouring tiles differ; e.g.
    * position 6 gets index 6 % 4 = 2, the third drawable.
    */
   public final int[] tileColors;
   final TocGridFragment fragment;


   private TocGridFragment$TocViewAdapter(TocGridFragment fragment) {
      this.fragment = fragment;
      this.tileColors = new int[]{R.drawable.toc_tile_background_1, R.drawable.toc_tile_background_2, R.drawable.toc_tile_background_3, R.drawable.toc_tile_background_4};
   }

   /**
    * The fragment's onCreateView calls this constructor; it delegates to the private one and does
    * not read the byte argument.
    */
   TocGridFragment$TocViewAdapter(TocGridFragment fragment, byte ignored) {
      this(fragment);
   }

   @Override
   public final int getViewTypeCount() {
      int count;
      // Only the topic-picker flag adds a second view type; without it every item is a plain tile.
      if(this.fragment.showTopicPicker) {
         count = 2;
      } else {
         count = 1;
      }

      return count;
   }

   @Override
   public final int getItemViewType(Object item) {
      boolean isTopicPicker;
      if(this.fragment.showTopicPicker) {
         Section section = (Section)item;
         // Type 1 is reserved for the synthetic section that populateSections appends; a section
         // with a null remoteid counts as an ordinary tile.
         isTopicPicker = section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker");
      } else {
         isTopicPicker = false;
      }

      return isTopicPicker ? 1 : 0;
   }

   @Override
   public final View getView(int position, Object item, View convertView, ViewGroup parent) {
      Section section = (Section)item;
      if(this.getItemViewType(item) == 1) {
         if(convertView == null) {
            convertView = View.inflate(this.fragment.getActivity(), R.layout.toc_grid_topic_picker_tile, null);
         }
         // a tile like the others: as high as its column is wide
         convertView.setLayoutParams(new AbsListView.LayoutParams(-1, this.fragment.gridView.getColumnWidthSafe()));
      } else {
         TocGridTile tile;
         if(convertView == null) {
            tile = (TocGridTile)View.inflate(this.fragment.getActivity(), R.layout.toc_grid_tile, null);
         } else {
            tile = (TocGridTile)convertView;
            // A recycled tile still shows its previous section's cover, so the image is cleared
            // before the tile is rebound.
            tile.image.clearImage();
         }

         // Must be set before setSection, because setSection calls updateContent, which reads
         // placeholderRes.
         tile.placeholderRes = this.tileColors[position % this.tileColors.length];
         tile.setSection(section);
         convertView = tile;
      }

      return convertView;
   }

   @Override
   public final void onItemClick(Object item) {
      // Skips the click when the fragment has no activity, since every branch below needs one.
      if(this.fragment.getActivity() != null) {
         Section section = (Section)item;
         FlipboardManager$RootScreenStyle style;
         // A placeholder section stands for a service the user has not signed in to, so the click
         // opens login for that service.
         if(section.tocSection.isPlaceHolder) {
            Intent intent = new Intent(this.fragment.getActivity(), ServiceLoginActivity.class);
            intent.putExtra("service", section.tocSection.service);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
            this.fragment.startActivityWithTransition(intent);
         } else if(section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker")) {
            ActivityUtil.openTopicPicker(this.fragment.getActivity(), "toc_all");
         } else {
            // What happens depends on the root screen style: TAB starts a section screen, and TOC
            // hands the section to the hosting activity, which must then be a
            // ContentDrawerActivity; any other style does nothing.
            style = FlipboardManager.instance.getRootScreenStyle();
            if(style == FlipboardManager$RootScreenStyle.TAB) {
               ActivityUtil.openSection((FlipboardActivity)this.fragment.getActivity(), section, UsageEvent.SectionNavFrom.toc.toString());
            } else if(style == FlipboardManager$RootScreenStyle.TOC) {
               Bundle extras = new Bundle();
               extras.putString("source", "contentGuide");
               ((ContentDrawerActivity)this.fragment.getActivity()).openSection(section, extras);
            }
         }
      }

   }

   @Override
   public final void onItemMoved(int indexFrom, Object fromItem, int indexTo, Object toItem) {
      // onDragStarted turned pull-to-refresh off; it is turned back on after every drop, including
      // a drop onto the button.
      this.fragment.swipeRefreshLayout.setEnabled(true);
      // Slides the button left by its own width; RestoreAddButtonRunnable slides it back one
      // second later.
      this.fragment.imageButton.animate().translationX(-this.fragment.imageButton.getWidth()).setDuration(225L);
      FlipboardManager.instance.postDelayed(1000L, new RestoreAddButtonRunnable(this));
      // RemoveButtonTouchListener keeps touchingButton current during the drag, so here it tells
      // whether the drop landed on the button.
      if(this.fragment.touchingButton) {
         User user = FlipboardManager.instance.user;
         // Grid positions are one less than user.sections indexes, to match populateSections
         // dropping the first section; e.g. grid tile 0 is sections[1]. The bounds check makes an
         // out-of-range index do nothing.
         if(indexFrom + 1 < user.sections.size()) {
            Section section = user.sections.get(indexFrom + 1);
            user.removeSection(section);
         }

         // Cleared so that the next drag starts off the button.
         this.fragment.touchingButton = false;
      } else {
         // The same +1 shift applies here: moving grid tile 0 to position 2 moves sections[1] to
         // sections[3].
         FlipboardManager.instance.user.moveSection(indexFrom + 1, indexTo + 1, false);
      }

   }

   @Override
   public final boolean isDraggable(Object item) {
      boolean draggable;
      // Only ordinary tiles can be dragged, so the topic-picker tile stays at the end.
      if(this.getItemViewType(item) == 0) {
         draggable = true;
      } else {
         draggable = false;
      }

      return draggable;
   }

   /**
    * Restores the add button's icon a while after a drag ended (the drag turned it into the remove
    * button).
    */
   static class RestoreAddButtonRunnable implements Runnable {
      final TocGridFragment$TocViewAdapter adapter;

      RestoreAddButtonRunnable(TocGridFragment$TocViewAdapter adapter) {
         this.adapter = adapter;
      }

      @Override
      public void run() {
         adapter.fragment.imageButton.setImageResource(R.drawable.toc_add_button);
         adapter.fragment.imageButton.animate().translationX(0).setDuration(225L);
      }
   }
}
