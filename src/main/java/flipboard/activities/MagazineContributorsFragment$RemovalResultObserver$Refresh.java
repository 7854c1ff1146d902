package flipboard.activities;

/**
 * Rebuilds the rows from the section on the UI thread after a failed removal, so the contributor
 * whose removal failed shows up again.
 */
class MagazineContributorsFragment$RemovalResultObserver$Refresh implements Runnable {
	final MagazineContributorsFragment$RemovalResultObserver observer;

	MagazineContributorsFragment$RemovalResultObserver$Refresh(MagazineContributorsFragment$RemovalResultObserver observer) {
		super();
		this.observer = observer;
	}

	@Override
	public void run() {
		observer.fragment.adapter.setSection(observer.fragment.section);
		observer.fragment.adapter.notifyDataSetChanged();
	}
}
