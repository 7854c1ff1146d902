package flipboard.model;

public class SectionPageTemplate {

    public static class Area {
    }
}
