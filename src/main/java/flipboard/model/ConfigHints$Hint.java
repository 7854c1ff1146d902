package flipboard.model;

public class ConfigHints$Hint {
}
