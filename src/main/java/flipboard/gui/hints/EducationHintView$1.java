package flipboard.gui.hints;

import android.view.ViewGroup;

/**
 * Removes the faded hint view from its parent; a null parent means it was already gone.
 */
class EducationHintView$1 implements Runnable {
    final EducationHintView hintView;

    EducationHintView$1(EducationHintView educationHintView) {
        this.hintView = educationHintView;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) this.hintView.getParent();
        if (parent != null) {
            parent.removeView(this.hintView);
        }
    }
}
