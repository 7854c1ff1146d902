// Stand-in for com.flipboard.goldengate.JavaScriptBridge (the app maker's own JavaScript bridge
// library, not fetched): the base of the bridges that call functions of a page shown in a
// WebView. Arguments go to the page as JSON, and a returned value comes back through
// WebView.evaluateJavascript, is read with the JSON serializer and handed to the callback.
package com.flipboard.goldengate;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public abstract class JavaScriptBridge {
    private static JsonSerializer jsonSerializer;

    protected final WebView webView;

    protected JavaScriptBridge(WebView webView) {
        this.webView = webView;
    }

    public static void setJsonSerializer(JsonSerializer serializer) {
        jsonSerializer = serializer;
    }

    protected static String toJson(Object value) {
        return jsonSerializer.a(value);
    }

    protected static <T> T fromJson(String json, Class<T> type) {
        return jsonSerializer.a(json, type);
    }

    /**
     * Runs "receiver.function(args...)" in the page, each argument written as JSON.
     */
    protected final void call(String receiver, String function, Object... args) {
        evaluate(buildCall(receiver, function, args), null);
    }

    /**
     * Runs the call and hands its result, read as the given type, to the callback.
     */
    protected final <T> void callForResult(String receiver, String function, final Class<T> resultType, final Callback<T> callback) {
        evaluate(buildCall(receiver, function), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(value == null || "null".equals(value) ? null : fromJson(value, resultType));
            }
        });
    }

    private static String buildCall(String receiver, String function, Object... args) {
        StringBuilder script = new StringBuilder();
        script.append(receiver).append('.').append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(toJson(args[i]));
        }
        return script.append(')').toString();
    }

    private void evaluate(final String script, final ValueCallback<String> resultCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, resultCallback);
            }
        });
    }
}
