package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Func1;

/**
 * Unwraps the string payload from the upload response.
 */
final class FlapClient$5
		implements Func1<FlapObjectResult<String>, String>
{
	@Override
	public final String call(FlapObjectResult<String> result) {
		return (String)result.result;
	}
}
