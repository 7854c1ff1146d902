package flipboard.flipchat;

import flipboard.toolbox.rx.PairZipper;

import rx.Observable;
import rx.functions.Func1;

class NotificationPresenterService$2
  implements Func1
{
  final NotificationPresenterService service;
  NotificationPresenterService$2(NotificationPresenterService service)
  {
    this.service = service;
  }
  /**
   * Zips the conversation with its loaded avatar, so nothing is emitted until the avatar arrives;
   * an avatar failure fails the whole notification.
   */
  @Override
  public Object call(Object obj)
  {
    FLConversation conversation = (FLConversation)obj;
    return Observable.zip(Observable.just(conversation), Observable.just(conversation.getOnlyOtherParticipant().avatar).flatMap(service.avatarLoader), new PairZipper());
  }
}
