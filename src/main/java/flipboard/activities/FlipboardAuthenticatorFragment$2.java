package flipboard.activities;

import flipboard.model.FlapObjectResult;

import rx.functions.Func1;

/**
 * Replaces any error in the authorize stream with an empty result, so the action shows the failure
 * dialog.
 */
final class FlipboardAuthenticatorFragment$2 implements Func1 {
                            @Override
                            public final Object call(Object param) {
                                return new FlapObjectResult<>();
}
}
