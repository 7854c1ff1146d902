/*
 * Account request that targets the updateAccountProfile endpoint, passing the public realName,
 * image, description and username fields to Flap.buildUrl as alternating name-value arguments.
 */
package flipboard.service;

public class Flap$UpdateAccountRequest extends Flap$AccountRequest
{
  public String description;
  public String image;
  public String realName;
  public String username;
  final Flap flap;

  public Flap$UpdateAccountRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }

  @Override
  protected final String buildRequestUrl()
  {
    return this.flap.buildUrl("/v1/flipboard/updateAccountProfile", this.user, new Object[] { "realName", this.realName, "image", this.image, "description", this.description, "username", this.username });
  }
}
