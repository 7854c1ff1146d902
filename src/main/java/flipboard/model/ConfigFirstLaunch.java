package flipboard.model;

public class ConfigFirstLaunch {
}
