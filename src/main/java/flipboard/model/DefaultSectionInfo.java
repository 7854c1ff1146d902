package flipboard.model;

public class DefaultSectionInfo {
}
