package flipboard.flipchat;

import android.graphics.Bitmap;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;

import rx.Subscriber;

class NotificationPresenterService$3$1$1 extends Download$Observer
{
  final Download download;
  final Subscriber subscriber;
  final NotificationPresenterService$3$1 outer;
  NotificationPresenterService$3$1$1(NotificationPresenterService$3$1 outer, Download download, Subscriber subscriber)
  {
    // the notice waits for the picture: it is fetched off wifi too, as one the user asked for
    super(100);
    this.outer = outer;
    this.download = download;
    this.subscriber = subscriber;
  }
  /**
   * Emits exactly one bitmap or one error, then detaches and releases the download so it is not
   * leaked or reported twice.
   */
  @Override
  public final void update(Download source, Download$Status state, Download$Data data)
  {
    switch ((Download$Status)state)
    {
      case Ready:
      {
        Bitmap bitmap = BitmapManager.instance.load(download, false).getBitmap();
        subscriber.onNext(bitmap);
        download.removeObserver(this);
        download.release();
        break;
      }
      case Timeout:
      case Failed:
      case NotFound:
        subscriber.onError(new RuntimeException("Failed to download bitmap"));
        download.removeObserver(this);
        download.release();
        break;
      // Intermediate states are ignored; the stream stays open until a terminal state arrives.
      default:
        break;
    }
  }
}
