package flipboard.model;

public class RequestLogEntry {
}
