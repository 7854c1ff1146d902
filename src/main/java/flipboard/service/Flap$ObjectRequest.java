/*
 * send stores the url, form and observer in fields and then queues the request. execute later
 * reads them on the request thread and passes them to loadObject, so they must be set before
 * submit, which send does in that order.
 */
package flipboard.service;

/**
 * A request whose reply is a plain object (FLObject) reported to an observer; subclasses build
 * the url and call send.
 */
class Flap$ObjectRequest extends Flap$FlapRequest {
    String url;
    String formBody;
    Flap$TypedResultObserver observer;

    Flap$ObjectRequest(Flap flap, User user, boolean aggressive) {
        super(flap, user, aggressive);
    }

    /**
     * Sends a GET of url, or a POST of formBody when it is not null.
     */
    final void send(String url, String formBody, Flap$TypedResultObserver observer) {
        this.url = url;
        this.formBody = formBody;
        this.observer = observer;
        submit();
    }

    @Override
    protected void execute() {
        loadObject(url, formBody, observer);
    }
}
