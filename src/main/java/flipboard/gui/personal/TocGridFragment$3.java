package flipboard.gui.personal;

import android.widget.AbsListView;

class TocGridFragment$3 implements AbsListView.OnScrollListener {
   final TocGridFragment fragment;


   TocGridFragment$3(TocGridFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      int oldVisibleItemCount = this.fragment.visibleItemCount;
      this.fragment.firstVisibleItem = firstVisibleItem;
      this.fragment.visibleItemCount = visibleItemCount;
      if(oldVisibleItemCount == 0 && visibleItemCount > 0) {
         this.fragment.refreshSections(false);
      }

   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      if(scrollState == 0) {
         this.fragment.refreshSections(false);
      }

   }
}
