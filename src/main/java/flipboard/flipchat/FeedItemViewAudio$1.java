package flipboard.flipchat;

/**
 * Refreshes the play icon when run.
 */
class FeedItemViewAudio$1 implements Runnable
{
  final FeedItemViewAudio audioView;

  FeedItemViewAudio$1(FeedItemViewAudio audioView)
  {
    this.audioView = audioView;
  }

  @Override
  public void run()
  {
    this.audioView.updatePlayButton();
  }
}
