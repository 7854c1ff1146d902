/*
 * A social entry mapped from JSON, with author details and linked sections; the inherited toString
 * prints it as JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * One entry of an item's social activity: a like, comment or share, with who made it.
 */
public class Commentary extends JsonSerializable {

    public String id;
    public String type;
    public String service;
    public String userid;
    public String authorDisplayName;
    public String authorUsername;
    public Image authorImage;
    public String text;
    public long dateCreated;
    public List<FeedSectionLink> sectionLinks;
}
