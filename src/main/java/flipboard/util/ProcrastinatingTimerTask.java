package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Debounces execute: a burst of reschedule calls leads to a single run.
 */
public abstract class ProcrastinatingTimerTask {
    /**
     * Read from FlipboardManager.instance when the class loads, so that instance must already
     * exist.
     */
    private static Timer timer = FlipboardManager.instance.timer;

    final AtomicReference<TimerTask> pendingTask = new AtomicReference<TimerTask>();
    public abstract void execute();

    // Replaces the pending task, so the work runs one second after the last call
    public final synchronized void reschedule() {
        TimerTask timerTask = new DelayedExecuteTask(this);
        TimerTask existing = pendingTask.get();
        if (pendingTask.compareAndSet(existing, timerTask)) {
            if (existing != null) {
                // cancel() returns false when the task already ran or was already cancelled.
                if (!existing.cancel())
                    Log.mainLog.warn("Timer task ran even though we canceled...argh");
            }
            timer.schedule(timerTask, 1000);
        }
    }

    /**
     * The delayed run of a ProcrastinatingTimerTask; it does the work only while it is still the
     * pending task (a later reschedule replaces and cancels it).
     */
    static class DelayedExecuteTask extends TimerTask {
        final ProcrastinatingTimerTask outer;

        DelayedExecuteTask(ProcrastinatingTimerTask outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            if (outer.pendingTask.compareAndSet(this, null)) {
                outer.execute();
            }
        }
    }
}
