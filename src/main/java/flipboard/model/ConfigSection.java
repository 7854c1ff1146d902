package flipboard.model;

public class ConfigSection {
}
