/*
 * Callback for the fetch started when pagination returns nothing; whatever the result, it posts
 * the load-failed dialog to the main thread.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

class SectionFragment$17$1 implements Callback<Object> {
    final SectionFragment$17 this$1;

    SectionFragment$17$1(SectionFragment$17 sectionFragment$17) {
        this.this$1 = sectionFragment$17;
    }

    @Override
    public final void onResult(Object obj) {
        this.this$1.this$0.flipboardManager.postOnMainThread(new SectionFragment$17$1$1(this));
    }
}
