/*
 * Plain data holder with public fields only and no behaviour or checks.
 */
package flipboard.model;

/**
 * A user the signed-in user can send items to over chat.
 */
public class Friend {

    public long id;
    public String username;
    public String name;
    public String image;
}
