/*
 * Data holder for the magazine list answer: a success flag, error text and the magazines.
 */
package flipboard.model;

import java.util.List;

/**
 * The server's list of a user's magazines.
 */
public class MagazineListResult {

    public boolean success;
    public String errormessage;
    public List<Magazine> magazines;
}
