package flipboard.gui.section;

class SectionFragment$21$1 implements Runnable {
    final SectionFragment$21 this$1;

    SectionFragment$21$1(SectionFragment$21 sectionFragment$21) {
        this.this$1 = sectionFragment$21;
    }

    @Override
    public void run() {
        this.this$1.this$0.tryCreateAndInsertAdPage(this.this$1.this$0.adManager);
    }
}
