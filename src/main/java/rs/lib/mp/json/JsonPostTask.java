/*
 * Sends a JSON object as a POST body and keeps the parsed reply; only the method and body differ
 * from the download task, which sends and parses.
 */
package rs.lib.mp.json;

import java.net.http.HttpRequest;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

/** Posts a JSON object with an HTTP POST and reads the JSON response. */
public class JsonPostTask extends JsonDownloadTask {
    private final JsonObject body;

    public JsonPostTask(String url, JsonObject body) {
        super(url);
        this.body = body;
    }

    public JsonElement getResponseJson() {
        return getJson();
    }

    @Override
    protected HttpRequest.Builder withMethod(HttpRequest.Builder builder) {
        // The body is serialized when the request is built, at start.
        return builder.header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }
}
