package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.Format;

import java.util.Locale;

import retrofit.RequestInterceptor;

/**
 * Adds user, device, version, locale and screen parameters to every Flap request.
 */
final class FlapClient$1 implements RequestInterceptor {
    FlapClient$1() {}

    @Override
    public final void intercept(RequestInterceptor.RequestFacade request) {
        User user = FlipboardManager.instance.user;
        // With no signed-in user, "0" is sent as the user id.
        String userid = String.valueOf(user == null ? (Object) Integer.valueOf(0) : (Object) user.uid);
        request.addQueryParam("userid", userid);
        request.addQueryParam("udid", FlipboardManager.instance.udid);
        request.addQueryParam("tuuid", FlipboardManager.instance.tuuid);
        request.addQueryParam("ver", FlipboardManager.instance.getVersion());
        request.addQueryParam("device", FlipboardManager.instance.getDeviceName());
        // Fills the {uid} placeholder that every FlapNetwork path uses.
        request.addPathParam("uid", userid);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String locString = locale.toString();
        // The content guide locale falls back to the device locale when no preference is stored.
        String contentGuideLocale = FlipboardManager.instance.prefs.getString("content_guide_locale", locString);
        request.addQueryParam("lang", FlipboardManager.resolveLanguage(language, locString));
        request.addQueryParam("locale", locString);
        // The screen diagonal is formatted to one decimal, e.g. 5.27 becomes "5.3".
        request.addQueryParam("screensize", Format.format("%.1f", Float.valueOf(FlipboardApplication.instance.getScreenDiagonal())));
        request.addQueryParam("locale_cg", contentGuideLocale);
        if (FlipboardManager.instance.debugMode) {
            // Debug builds mark their requests with flipster=1.
            request.addQueryParam("flipster", "1");
        }
    }
}
