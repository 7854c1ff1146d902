package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * Topics recommended to the user.
 */
public class ServerTopicPickerResponse extends FlapObjectResult<Object> {
}
