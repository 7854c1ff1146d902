package flipboard.model;

public class ConfigHints$Condition {
}
