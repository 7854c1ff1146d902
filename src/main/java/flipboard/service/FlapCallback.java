/*
 * Adapts Retrofit's two-method callback to plain onSuccess and onFailure hooks, checking the
 * reply's success flag.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback of a server call that only answers success or failure: a reply whose success
 * is false counts as a failure.
 */
public abstract class FlapCallback implements Callback<FlapObjectResult> {

    public abstract void onSuccess();

    public abstract void onFailure();

    @Override
    public void success(FlapObjectResult result, Response response) {
        // A null body and success false both go to onFailure, so onSuccess runs only on an
        // explicit success.
        if (result != null && result.success) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Network and HTTP errors are logged, then treated like a rejected reply.
        Flap.log.warn("request failed: %s", error.getMessage());
        onFailure();
    }
}
