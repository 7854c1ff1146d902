package flipboard.model;

public class ConfigFolder {
}
