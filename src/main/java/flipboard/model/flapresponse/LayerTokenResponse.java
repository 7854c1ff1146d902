package flipboard.model.flapresponse;

public class LayerTokenResponse {
}
