package flipboard.model;

/**
 * The server's answer to lengthening a short link: the full URL.
 */
public class LengthenURLResponse extends FlapObjectResult<String> {
}
