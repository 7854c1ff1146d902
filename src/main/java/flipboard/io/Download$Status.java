/*
 * Lists the states a Download moves through, from waiting, through fetching, to fetched or given
 * up.
 */
package flipboard.io;

/**
 * State of a {@link Download}. Ready carries the downloaded data; Timeout, NotFound and Failed
 * are final failures (a high-priority observer reschedules Timeout and Failed).
 */
public enum Download$Status {
    Pending,
    Scheduled,
    Paused,
    Downloading,
    Ready,
    Timeout,
    NotFound,
    Failed
}
