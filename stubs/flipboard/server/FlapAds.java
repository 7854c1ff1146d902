// Stands in for the app's own ad server ("adserver_baseurl"): places the house ads of the data
// file between section and detail pages and serves a plain picture for each that they name; its
// impression, click and metric reports are answered by FlapServer (which logs each request).
package flipboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The ads come from the data file's "ads" list, each an ad as the app reads it plus "spacing": the
 * pages that must pass after the last ad before this one is placed. A query gets the next ad in
 * turn, placed at the first page (counted from the page asked about) where its spacing is met;
 * tracking URLs given as paths point at this server.
 */
class FlapAds {
    private final String baseUrl;
    private final List<JsonObject> ads = new ArrayList<>();
    private int next;

    FlapAds(String baseUrl, JsonObject data) {
        this.baseUrl = baseUrl;
        for (JsonElement ad : FlapJson.array(data, "ads")) {
            ads.add(ad.getAsJsonObject());
        }
    }

    /** The answer to /v1/ads/query: a list of one ad, or of one "no-ad" when there is none. */
    synchronized JsonArray query(String sectionId, int page, int pagesSinceLastAd) {
        JsonArray answer = new JsonArray();
        JsonObject ad = new JsonObject();
        if (ads.isEmpty() || sectionId == null) {
            ad.addProperty("ad_type", "no-ad");
        } else {
            ad = FlapJson.copy(ads.get(next++ % ads.size()));
            int spacing = ad.has("spacing") ? ad.remove("spacing").getAsInt() : 1;
            ad.addProperty("min_pages_before_shown", page + Math.max(1, spacing - pagesSinceLastAd));
            absolute(ad.getAsJsonArray("impression_tracking_urls"));
            absolute(ad.getAsJsonArray("click_tracking_urls"));
            for (JsonElement asset : FlapJson.array(ad, "assets")) {
                JsonObject fields = asset.getAsJsonObject();
                if (FlapJson.string(fields, "url") != null && FlapJson.string(fields, "url").startsWith("/")) {
                    fields.addProperty("url", baseUrl + FlapJson.string(fields, "url"));
                }
                for (JsonElement hotSpot : FlapJson.array(fields, "hot_spots")) {
                    absolute(hotSpot.getAsJsonObject().getAsJsonArray("click_tracking_urls"));
                }
            }
        }
        answer.add(ad);
        return answer;
    }

    /** The picture an ad's asset names by the path /image/{name}: a PNG of one colour, or null. */
    synchronized byte[] picture(String name) throws IOException {
        for (JsonObject ad : ads) {
            for (JsonElement asset : FlapJson.array(ad, "assets")) {
                JsonObject fields = asset.getAsJsonObject();
                if (("/image/" + name).equals(FlapJson.string(fields, "url"))) {
                    // as large as the asset says, so that its hot spots fall on the picture
                    BufferedImage image = new BufferedImage(fields.has("width") ? fields.get("width").getAsInt() : 100,
                            fields.has("height") ? fields.get("height").getAsInt() : 100, BufferedImage.TYPE_INT_RGB);
                    Graphics2D graphics = image.createGraphics();
                    graphics.setColor(new Color(0xD9643A));
                    graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                    graphics.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    return png.toByteArray();
                }
            }
        }
        return null;
    }

    private void absolute(JsonArray urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).getAsString().startsWith("/")) {
                    urls.set(i, new JsonPrimitive(baseUrl + urls.get(i).getAsString()));
                }
            }
        }
    }
}
