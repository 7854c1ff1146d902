package flipboard.model;

public class LengthenURLResponse {
}
