/*
 * Generic envelope for a server reply, where T is the type of result; errorcode and errormessage
 * stay 0 and null unless the reply sets them.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The server's usual answer: whether the call worked, its result, and the error when it did not.
 */
public class FlapObjectResult<T> extends JsonSerializable {

    public boolean success;
    public T result;
    public int errorcode;
    public String errormessage;
}
