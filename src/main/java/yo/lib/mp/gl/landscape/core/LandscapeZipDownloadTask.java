/*
 * Runs the download in two stages. doStart builds the URL and request, then hands the request to
 * the shared HttpClient, whose callback checks the response and unpacks the body off the task's
 * thread. The result is then posted back to the task's own thread, which finishes the task. The
 * target folder sits under the primary path, in "landscapes/<short id>".
 */
package yo.lib.mp.gl.landscape.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;
import rs.lib.mp.RsError;
import rs.lib.mp.file.Directory;
import rs.lib.mp.file.FileSystem;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.landscape.LandscapeServer;

/**
 * Downloads a remote landscape's zip `<fileName>_<index>.zip` from the landscape server and
 * unpacks the named files into the folder `<target dir>/<fileName>_<index>`; a file missing from
 * the zip fails the download. The download and the unpacking run in the background; the task
 * finishes on its own thread. A manual download is one the user asked for (a retry).
 */
public class LandscapeZipDownloadTask extends Task {
    /**
     * One client is shared by every task. It limits connecting to 10 seconds, while each request
     * gets its own 60-second limit.
     */
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final Landscape landscape;
    private final String fileName;
    private final int index;
    /**
     * With the default empty list, unpack copies nothing and reports success unless reading the
     * zip throws.
     */
    private List<String> fileNames = new ArrayList<>();
    private boolean manual = false;

    public LandscapeZipDownloadTask(Landscape landscape, String fileName, int index) {
        this.landscape = landscape;
        this.fileName = fileName;
        this.index = index;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /**
     * For example, fileName "photo" with index 2 gives "photo_2": the zip "photo_2.zip" is
     * unpacked into the folder "photo_2".
     */
    public String getFolderName() {
        return fileName + "_" + index;
    }

    public Directory getTargetDir() {
        return new Directory(FileSystem.INSTANCE.getPrimaryPath(), "landscapes/" + shortId());
    }

    private int shortId() {
        return LandscapeServer.parseShortId(landscape.getInfo().getId());
    }

    @Override
    protected void doStart() {
        String url = LandscapeServer.resolvePhotoFileUrl(shortId(), getFolderName() + ".zip");
        setName("LandscapeZipDownloadTask(" + url + (manual ? ", manual" : "") + ")");
        File folder = new File(getTargetDir().getPath(), getFolderName());
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60)).GET().build();
        } catch (IllegalArgumentException e) {
            // URI.create and the request builder throw IllegalArgumentException for a malformed
            // URL or an unsupported scheme, so the task fails at once without a request.
            errorFinish(new RsError("url", "Bad url: " + url, e));
            return;
        }
        client.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()).handle((response, failure) -> {
            RsError error;
            if (failure != null) {
                error = new RsError("network", "Download failed: " + url, failure);
            } else if (response.statusCode() / 100 != 2) {
                error = new RsError("http", "HTTP " + response.statusCode() + ": " + url);
            } else {
                error = unpack(response.body(), folder);
            }
            // The isRunning check drops the result if the task stopped running while the download
            // was in flight.
            getThread().addTask(() -> {
                if (isRunning()) {
                    if (error != null) {
                        errorFinish(error);
                    } else {
                        done();
                    }
                }
                return Unit.INSTANCE;
            });
            return null;
        });
    }

    private RsError unpack(byte[] zip, File folder) {
        // The set keeps the requested order for the error text and ignores duplicate names. Since
        // remove succeeds only once per name, a repeated zip entry is copied once.
        Set<String> missing = new LinkedHashSet<>(fileNames);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            Files.createDirectories(folder.toPath());
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (missing.remove(entry.getName())) {
                    Files.copy(in, new File(folder, entry.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            return new RsError("unzip", "Unzip failed: " + folder, e);
        }
        // A null result means success.
        return missing.isEmpty() ? null : new RsError("unzip", "Not in the zip: " + missing);
    }
}
