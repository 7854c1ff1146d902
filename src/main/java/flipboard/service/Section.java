package flipboard.service;
public class Section extends flipboard.toolbox.Observable<Section, Section.Message, Object> {
 public enum Message {A}
 public enum MagazineVisibility {A}
}
