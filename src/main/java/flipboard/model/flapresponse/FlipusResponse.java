package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * The item the server made of a web page.
 */
public class FlipusResponse extends FlapObjectResult<Object> {
}
