package flipboard.gui.personal;

import flipboard.service.User;

class TocGridFragment$4 implements Runnable {
   final TocGridFragment fragment;
   final User user;


   TocGridFragment$4(TocGridFragment fragment, User user) {
      this.fragment = fragment;
      this.user = user;
   }

   @Override
   public void run() {
      this.fragment.populateSections(this.user.sections);
      this.fragment.refreshSections(false);
   }
}
