package flipboard.util;

import java.util.TimerTask;

/**
 * The delayed run of a ProcrastinatingTimerTask; it does the work only while it is still the
 * pending task (a later reschedule replaces and cancels it).
 */
class ProcrastinatingTimerTask$1 extends TimerTask {
    final ProcrastinatingTimerTask outer;

    ProcrastinatingTimerTask$1(ProcrastinatingTimerTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.pendingTask.compareAndSet(this, null)) {
            outer.execute();
        }
    }
}
