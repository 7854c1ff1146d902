/*
 * Data holder for a magazine invitation: the target magazine, the invite token and a title.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * An invitation to contribute to a magazine.
 */
public class Invite extends JsonSerializable {

    public String magazineTarget;
    public String inviteToken;
    public String title;
}
