package flipboard.flipchat;

import flipboard.io.Download;
import flipboard.io.DownloadManager;

import rx.Observable;
import rx.Subscriber;

class NotificationPresenterService$3$1
  implements Observable.OnSubscribe
{
  final String url;
  final NotificationPresenterService$3 outer;
  NotificationPresenterService$3$1(NotificationPresenterService$3 outer, String s)
  {
    this.outer = outer;
    url = s;
  }
  /**
   * Starts the download and reports its outcome through an observer instead of blocking the
   * subscribing thread.
   */
  @Override
  public void call(Object object)
  {
    Subscriber subscriber = (Subscriber)object;
    subscriber.onStart();
    Download download = DownloadManager.instance.getDownload(url, false, false);
    download.addObserver(new NotificationPresenterService$3$1$1(this, download, subscriber));
  }
}
