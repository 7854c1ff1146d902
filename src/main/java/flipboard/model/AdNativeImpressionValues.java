package flipboard.model;

public class AdNativeImpressionValues {
}
