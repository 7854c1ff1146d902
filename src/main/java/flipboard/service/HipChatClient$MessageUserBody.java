/*
 * JSON request body with message text and a notify flag.
 */
package flipboard.service;

public class HipChatClient$MessageUserBody {
    public String message;
    public boolean notify;

    public HipChatClient$MessageUserBody() {
    }

    /**
     * The no-argument constructor leaves notify false, and this one sets it to true.
     */
    public HipChatClient$MessageUserBody(String message) {
        this.message = message;
        this.notify = true;
    }
}
