package flipboard.service;

/**
 * Bumps the usage counter for one action and stamps the time, the same keys conditionsMet reads
 * back.
 */
class HintManager$2 implements Runnable {
    final HintManager manager;
    final String actionKey;

    HintManager$2(HintManager manager, String actionKey) {
        this.manager = manager;
        this.actionKey = actionKey;
    }

    @Override
    public void run() {
        String keyCount = actionKey + "__count_";
        String keyUpdate = actionKey + "__updated_";
        // Read and write are not atomic; two tasks for one key at once could lose a count.
        int count = manager.usagePrefs.getInt(keyCount, 0);
        manager.usagePrefs.edit()
                .putInt(keyCount, count + 1)
                .putLong(keyUpdate, System.currentTimeMillis())
                .apply();
    }
}
