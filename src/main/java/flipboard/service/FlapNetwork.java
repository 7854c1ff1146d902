/*
 * Declares the Flap HTTP endpoints as a Retrofit interface that FlapClient turns into a proxy.
 * Each method maps its arguments onto query parameters, form fields or a raw request body and
 * names the model type the JSON converter should produce. Return types decide how a call runs: an
 * Observable emits the converted body, a void method with a trailing callback is asynchronous, and
 * a raw Response is returned unconverted.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.SectionListItem;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.model.flapresponse.LayerTokenResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * Retrofit definition of the Flap endpoints. Each path's {uid} is filled by the
 * FlapClient.CommonParamsInterceptor interceptor, so a request made without that interceptor
 * leaves the placeholder unresolved.
 * Methods returning Observable run asynchronously through Rx. Methods taking a callback and
 * returning void run asynchronously with Retrofit's executors. getPeopleToMention returns a raw
 * Response and blocks the calling thread, so callers must stay off the main thread, as FlapClient
 * does by subscribing on a background scheduler and reading the body itself.
 */
public abstract interface FlapNetwork
{
  /**
   * The nonce is sent as a form-encoded POST field, and the response is converted to a
   * LayerTokenResponse.
   */
  @FormUrlEncoded
  @POST("/v1/flipboard/authenticateWithLayer/{uid}")
  public abstract Observable<LayerTokenResponse> authenticateWithLayer(@Field("nonce") String nonce);

  /**
   * The raw FlapObjectResult type gives the converter no element type for the result field.
   */
  @GET("/v1/flipboard/authorizeToken/{uid}")
  public abstract rx.Observable<FlapObjectResult> authorizeToken(@Query("ownerid") String ownerId, @Query("token") String token);

  /**
   * Each id in the list is sent as a separate serviceUserid query parameter.
   */
  @GET("/v1/social/block/{uid}")
  public abstract rx.Observable<FlapObjectResult> block(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

  @GET("/v1/social/blocks/{uid}")
  public abstract rx.Observable<BlockedUsersResponse> blocks(@Query("service") String service);

  @GET("/v1/flipboard/checkUsername/{uid}")
  public abstract Observable<CheckUsernameResponse> checkUsernameAvailability(@Query("username") String username);

  /**
   * Each FLObject in links becomes a separate link form field using its string form; passing no
   * links sends no link field.
   */
  @FormUrlEncoded
  @POST("/v1/social/reply/{uid}")
  public abstract Observable<FlapObjectResult<FLObject>> comment(@Field("oid") String oid, @Field("text") String text, @Field("link") FLObject... links);

  /**
   * Each entry in targets becomes its own target field. Retrofit leaves out any field whose value
   * is null, so optional arguments can be passed as null.
   */
  @FormUrlEncoded
  @POST("/v1/social/compose/{uid}")
  public abstract Observable<FlapObjectResult<String>> compose(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets, @Field("link") FLObject... links);

  @GET("/v1/content/flipus/{uid}")
  public abstract Observable<FlipusResponse> flipus(@Query("url") String url);

  /**
   * The final unannotated parameter is the callback Retrofit invokes when the request finishes, so
   * this method returns nothing and does not block the caller.
   */
  @GET("/v1/social/follow/{uid}")
  public abstract void follow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username, FollowUsageCallBack callback);

  /**
   * Uses the same path as follow, but takes a single user id and returns an Observable instead of
   * taking a callback.
   */
  @GET("/v1/social/follow/{uid}")
  public abstract rx.Observable<FlapObjectResult> followFlipboard(@Query("serviceUserid") String serviceUserId, @Query("service") String service);

  /**
   * The result arrives through the callback on the callback executor configured in FlapClient.
   */
  @GET("/v1/curator/contributorMagazines/{uid}")
  public abstract void getContributorMagazines(@Query("contributorid") String contributorId, Callback<MagazineListResult> callback);

  @GET("/v1/social/getFriends/{uid}")
  public abstract rx.Observable<FriendsResponse> getFriends(@Query("service") String service);

  @GET("/v1/social/followers/{uid}")
  public abstract rx.Observable<FriendsResponse> getFollowers(@Query("serviceUserid") String serviceUserId, @Query("service") String service);

  /**
   * The fixed categories=mention is part of the path, and q is appended to it. The raw Response
   * skips the converter, so the caller must parse the body stream itself.
   */
  @GET("/v1/social/sectionSearch/{uid}?categories=mention")
  public abstract Response getPeopleToMention(@Query("q") String query);

  /**
   * The boolean and int values are sent as their string forms, for example picker=true&limit=20.
   */
  @GET("/v1/social/recommendedTopics/{uid}")
  public abstract Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("picker") boolean picker, @Query("limit") int limit);

  @FormUrlEncoded
  @POST("/v1/social/unreadCount/{uid}")
  public abstract Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

  /**
   * Uses the same callback style as getContributorMagazines, but filters by owner instead of
   * contributor.
   */
  @GET("/v1/curator/magazines/{uid}")
  public abstract void getUserMagazines(@Query("ownerid") String ownerId, Callback<MagazineListResult> callback);

  @FormUrlEncoded
  @POST("/v1/social/lengthenURL/{uid}")
  public abstract Observable<LengthenURLResponse> lengthenURL(@Field("url") String url);

  /**
   * Each id becomes its own userids parameter, and the reply is converted to a single
   * SectionListItem.
   */
  @GET("/v1/flipboard/publicUserInfo/{uid}")
  public abstract Observable<SectionListItem> publicUserInfo(@Query("userids") List<String> userIds);

  @FormUrlEncoded
  @POST("/v1/social/replyRemove/{uid}")
  public abstract Observable<FlapObjectResult<FLObject>> removeComment(@Field("oid") String oid, @Field("target") String target);

  /**
   * FlapClient passes a null createAction unless the user is being invited to contribute, and that
   * null leaves the field out of the form.
   */
  @FormUrlEncoded
  @POST("/v1/social/shortenSection/{uid}")
  public abstract rx.Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId, @Field("title") String title, @Field("imageUrl") String imageUrl, @Field("createAction") String createAction);

  @FormUrlEncoded
  @POST("/v1/social/shortenURL/{uid}")
  public abstract rx.Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

  @GET("/v1/social/unblock/{uid}")
  public abstract rx.Observable<FlapObjectResult> unblock(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

  @GET("/v1/social/unfollow/{uid}")
  public abstract void unfollow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username, Callback<FlapObjectResult> callback);

  @FormUrlEncoded
  @POST("/v1/flipboard/updateEmail/{uid}")
  public abstract Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

  @FormUrlEncoded
  @POST("/v1/flipboard/updateAccountProfile/{uid}")
  public abstract Observable<UserInfo> updateUserProfilePrivacy(@Field("privateProfile") boolean privateProfile);

  /**
   * The file is sent as the raw request body with its own MIME type, not as a multipart form.
   */
  @POST("/v1/social/imageURL/{uid}")
  public abstract Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body TypedFile file);

  /**
   * The fixed states=user is part of the path, and revisions is added as a further query
   * parameter.
   */
  @GET("/v1/flipboard/userInfo/{uid}?states=user")
  public abstract Observable<UserInfo> userInfo(@Query("revisions") int revisions);
}
