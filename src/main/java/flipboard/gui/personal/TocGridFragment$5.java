package flipboard.gui.personal;

import flipboard.service.FlipboardManager;

class TocGridFragment$5 implements Runnable {
   final TocGridFragment fragment;


   TocGridFragment$5(TocGridFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      if(this.fragment.swipeRefreshLayout.isRefreshing()) {
         FlipboardManager.instance.post(new TocGridFragment$6(this.fragment));
      }

   }
}
