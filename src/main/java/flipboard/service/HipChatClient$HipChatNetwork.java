/*
 * REST call that posts a message to a user by id or email, returning the raw response.
 */
package flipboard.service;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface HipChatClient$HipChatNetwork {
    @POST("/v2/user/{id_or_email}/message")
    Observable<Response> messageUser(@Path("id_or_email") String id_or_email, @Body HipChatClient$MessageUserBody body);
}
