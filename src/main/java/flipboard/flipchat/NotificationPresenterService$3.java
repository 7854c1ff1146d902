package flipboard.flipchat;

import rx.Observable;
import rx.functions.Func1;

class NotificationPresenterService$3
  implements Func1
{
  final NotificationPresenterService service;
  NotificationPresenterService$3(NotificationPresenterService service)
  {
    this.service = service;
  }
  /**
   * Defers the download until subscription, so each subscriber triggers its own fetch.
   */
  @Override
  public Object call(Object obj)
  {
    // a sender with no avatar is shown without a picture
    return obj == null ? Observable.just(null) : Observable.create(new NotificationPresenterService$3$1(this, (String)obj));
  }
}
