// Stands in for the servers of "flipmags" (an item's paged HTML magazine article): the page the
// app's flipmag view loads, built from the item, with the FLBridge object the app's JavaScript
// bridge calls and the "flipmag:" messages the page sends back through FLBridgeAndroid.
package flipboard.server;

import com.google.gson.JsonObject;

/**
 * The page lays the item's text out in columns one page wide, so it pages sideways. It keeps what
 * the app sets (page sizes, orientation and the rest), answers the content size, scrolls to the
 * page the app flips to, and tells the app when it is ready and when pagination is done.
 */
final class FlapFlipmag {
    private FlapFlipmag() {
    }

    static String page(JsonObject item) {
        String title = escape(FlapJson.string(item, "title"));
        String author = escape(FlapJson.string(item, "authorDisplayName"));
        String text = escape(FlapJson.string(item, "text"));
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<style>html,body{margin:0;height:100%;overflow:hidden}"
                + "#pages{height:100%;column-width:100vw;column-gap:0;column-fill:auto}"
                + "section{padding:24px}</style>\n"
                + "<script>\n"
                + "var FLBridge = {settings: {}, ready: false,\n"
                + "  setReady: function (ready) { this.ready = ready; },\n"
                + "  getScrollWidth: function () { return document.getElementById('pages').scrollWidth; },\n"
                + "  getScrollHeight: function () { return document.getElementById('pages').scrollHeight; },\n"
                + "  getHtml: function () { return document.documentElement.outerHTML; },\n"
                + "  didFlipToPageAtIndex: function (index) { document.getElementById('pages').scrollLeft = index * window.innerWidth; },\n"
                + "  articleViewBecameVisible: function () { this.settings.visible = true; }};\n"
                + "['setPageSizes', 'setOrientation', 'setIsMagazine', 'setHasCloseAction', 'setShouldSignalTapToClose',\n"
                + " 'setNeedsPageReady', 'setBridgeEnabled', 'setShowImageEnabled', 'setHasNativeFlip', 'setUsageEnabled',\n"
                + " 'setShouldUseClickEventsInsteadOfTaps', 'setAllowMultipleImageParams', 'setIsNativeAdManagerEnabled',\n"
                + " 'setSocialBarHeight', 'setMagazineData', 'setShowClickRect', 'setFlipboardFtEid', 'setViewIsVisible',\n"
                + " 'setServiceSubscriptionStatus', 'setEndOfArticleHtml', 'setAudioEnabled', 'setAudioUrl', 'setAudioState',\n"
                + " 'setAudioTime'].forEach(function (name) {\n"
                + "  FLBridge[name] = function (value) { FLBridge.settings[name.substring(3)] = value; };\n"
                + "});\n"
                + "function send(message) { FLBridgeAndroid.postMessage('flipmag:' + message); }\n"
                + "window.addEventListener('load', function () {\n"
                + "  send('pageready');\n"
                + "  send('update-pagecount?pageCount=' + Math.round(FLBridge.getScrollWidth() / window.innerWidth));\n"
                + "  send('pagination-did-finish');\n"
                + "});\n"
                + "</script></head>\n"
                + "<body><div id=\"pages\"><section><h1>" + title + "</h1><p class=\"author\">" + author + "</p><p>" + text + "</p></section></div></body></html>\n";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
