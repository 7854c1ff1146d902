package flipboard.model;

public class ConfigService {
}
