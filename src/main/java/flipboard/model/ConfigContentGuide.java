package flipboard.model;

public class ConfigContentGuide {
}
