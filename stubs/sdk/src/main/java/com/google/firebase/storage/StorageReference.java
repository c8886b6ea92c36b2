// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage SDK, not served here):
// a small working replacement. putFile sends the file's bytes by HTTP PUT to
// <sticky.storage.url>/files/<path> (a Java system property naming the backend stand-in, which
// stores them and serves them back by GET); getDownloadUrl gives that URL. Without the property,
// both tasks fail.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class StorageReference {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "storage-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Reads the Uri's bytes through the app's ContentResolver and stores them at this path. */
    public Task<Void> putFile(Uri uri) {
        // Returns a plain Task with no progress, pause or cancel, while Firebase Storage returns
        // an UploadTask.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                String url = fileUrl();
                byte[] bytes;
                try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                    if (in == null) throw new IOException("Cannot open " + uri);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    bytes = out.toByteArray();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                        .build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("PUT " + url + " failed: HTTP " + response.code());
                    }
                }
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Builds the URL locally without asking the backend, so it succeeds even where nothing was
     * uploaded; Firebase Storage asks the server and fails for a missing object.
     */
    public Task<Uri> getDownloadUrl() {
        try {
            return Tasks.forResult(Uri.parse(fileUrl()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private String fileUrl() throws IOException {
        String base = System.getProperty("sticky.storage.url");
        if (base == null || base.isEmpty()) {
            throw new IOException("Storage stand-in: system property sticky.storage.url is not set");
        }
        return base.replaceAll("/+$", "") + "/files/" + Uri.encode(path, "/");
    }
}
