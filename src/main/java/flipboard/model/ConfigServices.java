package flipboard.model;

public class ConfigServices {
}
