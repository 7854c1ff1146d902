package flipboard.model;

public class ConfigEdition {
}
