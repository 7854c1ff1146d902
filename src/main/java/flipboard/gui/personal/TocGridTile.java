/*
 * A square grid tile that shows one section's title with its cover image or cover text, plus a
 * spinner while the section is in progress. For placeholder sections it shows a colored sign-in
 * tile instead. setSection binds a section and observes it; update callbacks post runnables that
 * either show the spinner or redraw the whole tile through updateContent. Hovering fades in a
 * tinted overlay, inflated lazily from a stub, that lists texts of the section's first items,
 * loaded asynchronously. ButterKnife injection in onFinishInflate must run before any other method
 * touches the views.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.OneByOne;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TocGridTile extends FrameLayout implements Observer {
   public ViewStub placeholderStub;
   public View gradient;
   public FLStaticTextView[] itemTexts;
   public FLImageView image;
   public FLTextView title;
   public FLStaticTextView message;
   public FLBusyView spinner;
   /**
    * Set by setSection and read by updateContent, the observer callbacks, detach handling and the
    * hover code.
    */
   Section section;
   /**
    * Drawable resource shown under the cover image; the adapter sets it before calling setSection.
    */
   public int placeholderRes;
   /**
    * Stays null until the first hover inflates it from placeholderStub.
    */
   public View overlay;
   /**
    * Created once in onFinishInflate and reused for every posted update, together with
    * endCallback.
    */
   private Runnable progressCallback;
   private Runnable endCallback;

   public TocGridTile(Context context) {
      super(context);
   }

   public TocGridTile(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public TocGridTile(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   @TargetApi(21)
   protected void onFinishInflate() {
      super.onFinishInflate();
      ButterKnife.inject(this);
      this.progressCallback = new ShowSpinnerRunnable(this);
      this.endCallback = new UpdateContentRunnable(this);
      if(Build.VERSION.SDK_INT >= 21) {
         // The spinner's drawable is tinted only on API 21 and later.
         this.spinner.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(-1));
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The height is forced to equal the width, so every tile is square; e.g. a 300-pixel column
      // gives a 300x300 tile.
      int size = MeasureSpec.getSize(widthMeasureSpec);
      int squareSpec = MeasureSpec.makeMeasureSpec(size, 1073741824);
      super.onMeasure(widthMeasureSpec, squareSpec);
      if(this.gradient != null) {
         int gradientWidthSpec = MeasureSpec.makeMeasureSpec(squareSpec, 1073741824);
         // The gradient under the title is twice the title's height, capped at the tile size; a
         // 40-pixel title gives 80, and a 200-pixel title in a 300-pixel tile gives 300.
         int gradientHeight = Math.min(2 * this.title.getMeasuredHeight(), size);
         this.gradient.measure(gradientWidthSpec, MeasureSpec.makeMeasureSpec(gradientHeight, 1073741824));
         // The gradient background drawable is rebuilt on every measure pass.
         this.gradient.setBackgroundDrawable(ItemDisplayUtil.createGradientDrawable(this.getResources().getColor(R.color.tile_gradient), 48));
      }

   }

   public void setSection(Section section) {
      this.section = section;
      // Registers on the new section so that fetch progress reaches update; onStartTemporaryDetach
      // and onDetachedFromWindow do the unregistering.
      section.registerObserver(this);
      this.updateContent();
   }

   final void updateContent() {
      // A placeholder tile has no cover. It gets a solid background from the service config looked
      // up by remoteid, either a hex string given a '#' prefix or a default color. It also gets
      // sign-in text, falling back to a generic string.
      if(this.section.tocSection.isPlaceHolder) {
         this.image.setPlaceholder(null);
         ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(this.section.tocSection.remoteid));
         int backgroundColor;
         if(service.tocServiceTileColor != null) {
            backgroundColor = Color.parseColor("#" + service.tocServiceTileColor);
         } else {
            backgroundColor = this.getResources().getColor(R.color.toc_tile_default);
         }

         this.setBackgroundColor(backgroundColor);
         String signInText = service.tocSignInText();
         String text;
         if(signInText == null) {
            text = FlipboardApplication.instance.getResources().getString(R.string.toc_sign_in_text);
         } else {
            text = signInText;
         }

         this.message.setText(text);
         this.message.setVisibility(View.VISIBLE);
         this.title.setText(this.section.getTitle());
      } else {
         // Clears any solid color a recycled placeholder tile may still carry before the normal
         // background is applied.
         this.setBackgroundDrawable(null);
         this.setTag(this.section);
         FlipboardUtil.applyBackground(this, true, 0);
         this.title.setText(this.section.getTitle());
         this.message.setText(null);
         this.message.setVisibility(View.GONE);
         // The placeholder drawable shows until the cover image loads, and stays when the cover
         // has no image.
         this.image.setPlaceholder(ResourcesCompat.getDrawable(this.getResources(), this.placeholderRes, null));
         FeedItem coverItem = this.section.coverItem;
         if(coverItem != null) {
            // A cover without an image puts its text in the message view instead, which also
            // changes what hovering shows in onHoverChanged.
            if(coverItem.hasImage()) {
               this.image.setImage(coverItem.getImage());
            } else {
               this.message.setText(ItemDisplayUtil.getItemText(coverItem));
               this.message.setVisibility(View.VISIBLE);
            }
         }

         // Follows the section's current fetch state, so a tile bound in the middle of a fetch
         // still shows the spinner.
         if(this.section.inProgress.get()) {
            this.spinner.setVisibility(View.VISIBLE);
         } else {
            this.spinner.setVisibility(View.GONE);
         }
      }

      // Every redraw hides any hover overlay.
      if(this.overlay != null) {
         this.overlay.clearAnimation();
         this.overlay.setVisibility(View.GONE);
      }

   }

   @Override
   public void onStartTemporaryDetach() {
      super.onStartTemporaryDetach();
      this.section.unregisterObserver(this);
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.section.unregisterObserver(this);
   }

   @Override
   public boolean onHoverEvent(MotionEvent event) {
      boolean handled = true;
      // Two hover action codes set and clear the hovered state directly and report the event as
      // handled; all other actions go to the superclass.
      if(event.getAction() == 9) {
         this.setHovered(handled);
      } else if(event.getAction() == 10) {
         this.setHovered(false);
      } else {
         handled = super.onHoverEvent(event);
      }

      return handled;
   }

   @Override
   public void onHoverChanged(boolean hovered) {
      super.onHoverChanged(hovered);
      if(hovered) {
         Section hoveredSection = this.section;
         // When the message view's visibility is 0, the overlay shows with every item text hidden.
         // showOverlay runs first so that the overlay and its views exist before the loop touches
         // them.
         if(this.message.getVisibility() == 0) {
            this.showOverlay(this.getDominantColor(this.section.coverItem));
            FLStaticTextView[] texts = this.itemTexts;
            int count = texts.length;

            for(int index = 0; index < count; ++index) {
               texts[index].setVisibility(8);
            }
         } else {
            // Otherwise the section's items are loaded on the computation scheduler and flattened
            // one by one. Each group is replaced by its first child, items without display text
            // are dropped, and at most one item per text view is kept. The list arrives on the
            // main thread at ShowItemTextsAction, together with the section hovered now.
            this.section.getItemsObservable().observeOn(Schedulers.computation()).flatMap(new OneByOne()).map(new FirstOfGroupFunc(this)).filter(new HasItemTextFunc(this))
                    .take(this.itemTexts.length).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new ShowItemTextsAction(this, hoveredSection));
         }
      } else if(this.overlay != null) {
         // Leaving hover fades the overlay to transparent over 200 ms; its visibility is left
         // unchanged.
         this.overlay.clearAnimation();
         ViewPropertyAnimator animator = this.overlay.animate().alpha(0.0F).setDuration(200L);
         if(Build.VERSION.SDK_INT >= 16) {
            animator.withLayer();
         }

         animator.start();
      }

   }

   @Override
   public final void update(Object observed, Object msg, Object extra) {
      Section$Message sectionMessage = (Section$Message)msg;
      // END_UPDATE, EXCEPTION and RELOGIN all end a fetch and redraw the tile; IN_PROGRESS only
      // shows the spinner; any other message is ignored. Both actions are posted rather than run
      // inside the callback.
      if(sectionMessage != Section$Message.END_UPDATE && sectionMessage != Section$Message.EXCEPTION
              && sectionMessage != Section$Message.RELOGIN) {
         if(sectionMessage == Section$Message.IN_PROGRESS) {
            FlipboardManager.instance.post(this.progressCallback);
         }
      } else {
         FlipboardManager.instance.post(this.endCallback);
      }

   }

   /**
    * Takes the cover image's first dominant color, sets alpha to 150 and caps each channel at 128,
    * so light colors are darkened; e.g. (200, 90, 250) gives argb(150, 128, 90, 128). A missing
    * item, image or color list falls back to the resource default.
    */
   final int getDominantColor(FeedItem item) {
      int color = this.getResources().getColor(R.color.tile_dominant_default);
      if(item != null) {
         Image image = item.getImage();
         if(image != null) {
            int[] dominantColors = image.getDominantColors();
            if(dominantColors != null && dominantColors.length > 0) {
               color = Color.argb(150, Math.min(128, Color.red(dominantColors[0])), Math.min(128, Color.green(dominantColors[0])), Math.min(128, Color.blue(dominantColors[0])));
            }
         }
      }

      return color;
   }

   @TargetApi(16)
   final void showOverlay(int color) {
      // The stub is inflated only once. Injection runs again so that views inside the inflated
      // layout get bound.
      if(this.overlay == null) {
         this.overlay = this.placeholderStub.inflate();
         ButterKnife.inject(this);
      }

      this.overlay.setVisibility(View.VISIBLE);
      // Stops any fade still running, then restarts the fade from fully transparent to fully
      // opaque over 200 ms.
      this.overlay.clearAnimation();
      this.overlay.setBackgroundColor(color);
      this.overlay.setAlpha(0.0F);
      ViewPropertyAnimator animator = this.overlay.animate().alpha(1.0F).setDuration(200L);
      if(Build.VERSION.SDK_INT >= 16) {
         animator.withLayer();
      }

      animator.start();
   }

   /**
    * The tile's section started fetching: show the spinner.
    */
   static class ShowSpinnerRunnable implements Runnable {
      final TocGridTile tile;

      ShowSpinnerRunnable(TocGridTile tile) {
         this.tile = tile;
      }

      @Override
      public void run() {
         tile.spinner.setVisibility(View.VISIBLE);
      }
   }

   /**
    * The tile's section finished fetching: show its new cover and hide the spinner.
    */
   static class UpdateContentRunnable implements Runnable {
      final TocGridTile tile;

      UpdateContentRunnable(TocGridTile tile) {
         this.tile = tile;
      }

      @Override
      public void run() {
         tile.updateContent();
      }
   }

   /**
    * Fills the item texts from the loaded items. It acts only if the tile is still hovered and
    * still bound to the section that was hovered when loading began, so a tile recycled in the
    * meantime ignores the result.
    */
   static class ShowItemTextsAction implements Action1<List<FeedItem>> {
      final TocGridTile tile;
      final Section section;


      ShowItemTextsAction(TocGridTile tile, Section section) {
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
               // Text i shows item i when such an item exists and the message view's visibility is
               // not 0; e.g. two items and three texts show the first two and hide the third.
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

   /**
    * Keeps only items for which ItemDisplayUtil returns text.
    */
   static class HasItemTextFunc implements Func1<FeedItem, Boolean> {
      final TocGridTile tile;


      HasItemTextFunc(TocGridTile tile) {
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

   /**
    * Replaces a non-empty group with its first child; empty groups and plain items pass through
    * unchanged.
    */
   static class FirstOfGroupFunc implements Func1<FeedItem, FeedItem> {
      final TocGridTile tile;


      FirstOfGroupFunc(TocGridTile tile) {
         this.tile = tile;
      }

      @Override
      public FeedItem call(FeedItem item) {
         FeedItem result;
         if(item.isGroup() && !item.items.isEmpty()) {
            result = item.items.get(0);
         } else {
            result = item;
         }

         return result;
      }
   }
}
