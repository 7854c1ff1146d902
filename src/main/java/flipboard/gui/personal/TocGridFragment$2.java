package flipboard.gui.personal;

import android.view.MotionEvent;
import android.view.View;

class TocGridFragment$2 implements android.view.View.OnTouchListener {
   final TocGridFragment fragment;


   TocGridFragment$2(TocGridFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      if(this.fragment.gridView.dragging) {
         boolean wasTouchingButton = this.fragment.touchingButton;
         boolean touching;
         if(event.getX() < this.fragment.imageButton.getRight() && event.getY() > this.fragment.imageButton.getTop() && event.getY() < this.fragment.imageButton.getBottom()) {
            touching = true;
         } else {
            touching = false;
         }

         this.fragment.touchingButton = touching;
         if(wasTouchingButton != this.fragment.touchingButton) {
            if(this.fragment.touchingButton) {
               this.fragment.imageButton.setImageResource(2130837770);
            } else {
               this.fragment.imageButton.setImageResource(2130837769);
            }
         }
      }

      return false;
   }
}
