/*
 * Data holder for a magazine owner's user id and display name.
 */
package flipboard.model;

/**
 * The owner of a magazine.
 */
public class MagazineAuthor {

    public String userid;
    public String displayName;
}
