package flipboard.model;

public class ConfigSetting {
}
