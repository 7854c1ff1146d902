package flipboard.activities;

/**
 * Refreshes the list after a failed removal has restored the rows.
 */
class MagazineContributorsFragment$RemovalResultObserver$Refresh implements Runnable {
	final MagazineContributorsFragment$RemovalResultObserver observer;

	MagazineContributorsFragment$RemovalResultObserver$Refresh(MagazineContributorsFragment$RemovalResultObserver observer) {
		super();
		this.observer = observer;
	}

	@Override
	public void run() {
		observer.fragment.adapter.notifyDataSetChanged();
	}
}
