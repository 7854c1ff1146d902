package flipboard.util;

public class ActivityUtil {
}
