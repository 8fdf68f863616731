/*
 * Runs an HTTP request through one shared client and parses the body as JSON. doStart builds the
 * request, lets withMethod set the method and body, and sends it asynchronously. It hands the
 * outcome back to the task's own thread, where handleResponse ends the task with done or
 * errorFinish.
 */
package rs.lib.mp.json;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

/**
 * Downloads a JSON document with an HTTP GET. The request runs in the background; the task
 * finishes on its own thread, with an error for a failed request, a status other than 2xx or a
 * body that is not JSON.
 */
public class JsonDownloadTask extends Task {
    /**
     * Shared by every task; connecting gives up after 10 seconds, while each request has its own
     * 30 second timeout.
     */
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String url;
    private Map<String, String> headers = Collections.emptyMap();
    private JsonElement json;

    public JsonDownloadTask(String url) {
        this.url = url;
        setName(url);
    }

    /**
     * Read once, in doStart, when the request is built.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public JsonElement getJson() {
        return json;
    }

    public JsonObject getJsonObject() {
        // Null before success, or when the body parsed to an array or a primitive.
        return json instanceof JsonObject ? (JsonObject) json : null;
    }

    protected HttpRequest.Builder withMethod(HttpRequest.Builder builder) {
        return builder.GET();
    }

    @Override
    protected void doStart() {
        HttpRequest.Builder builder;
        try {
            builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30));
        } catch (IllegalArgumentException e) {
            errorFinish(new RsError("url", "Bad url: " + url, e));
            return;
        }
        headers.forEach(builder::header);
        client.sendAsync(withMethod(builder).build(), HttpResponse.BodyHandlers.ofString())
            .whenComplete((response, failure) -> getThread().addTask(() -> {
                handleResponse(response, failure);
                return Unit.INSTANCE;
            }));
    }

    private void handleResponse(HttpResponse<String> response, Throwable failure) {
        // A task that is no longer running when the reply arrives ignores it.
        if (!isRunning()) {
            return;
        }
        if (failure != null) {
            errorFinish(new RsError("network", "Request failed: " + url, failure));
            return;
        }
        // Integer division keeps only the status class: 204 / 100 = 2 passes, 304 / 100 = 3 fails.
        if (response.statusCode() / 100 != 2) {
            errorFinish(new RsError("http", "HTTP " + response.statusCode() + ": " + url));
            return;
        }
        try {
            json = Json.Default.parseToJsonElement(response.body());
        } catch (IllegalArgumentException e) {
            errorFinish(new RsError("json", "Not JSON: " + url, e));
            return;
        }
        done();
    }
}
