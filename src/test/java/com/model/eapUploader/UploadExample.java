package com.model.eapUploader;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uploadserver.UploadServer;

/**
 * Plays React Native's part: loads the module through its package and calls both uploads against
 * the upload server's stand-in. Run: ./build.sh test -Dtest=UploadExample
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    @Test
    public void run() throws Exception {
        File folder = Files.createTempDirectory("upload-example").toFile();
        File serverFolder = new File(folder, "server");
        serverFolder.mkdir();
        // Port 0 lets the system choose a free port, so every url the module gets must come from
        // server.url, which reads the port that was actually bound.
        UploadServer server = new UploadServer(0, serverFolder);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Assumes the package lists this module first; a different module at index 0 fails the
        // cast with ClassCastException.
        EAPUploadManager module = (EAPUploadManager) new EAPUploadPackage().createNativeModules(context).get(0);
        System.out.println("module: " + module.getName() + ", server: " + server.url("/upload"));

        File photo = new File(folder, "photo.jpg");
        Files.write(photo.toPath(), "a photo's bytes".getBytes("UTF-8"));
        File db = new File(folder, "records.db");
        Files.write(db.toPath(), "a database's bytes".getBytes("UTF-8"));

        // The count of 3 matches the three calls below, and each call is expected to answer
        // exactly once.
        CountDownLatch done = new CountDownLatch(3);
        module.uploadFile(JavaOnlyMap.of("filePath", "file://" + photo.getPath(),
                "url", server.url("/upload"), "user", "demo"), promise("uploadFile", done));
        module.uploadSqlFile(JavaOnlyMap.of("fileID", "sql-1", "filePath", db.getPath(),
                "url", server.url("/upload"), "user", "demo"), callback("uploadSqlFile", done));
        module.uploadFile(JavaOnlyMap.of("filePath", photo.getPath(), "url", "", "user", "demo"),
                promise("uploadFile with an empty url", done));
        // The boolean from await is not checked, so a missing reply only shortens the listing
        // below and does not fail the test.
        done.await(10, TimeUnit.SECONDS);

        // The server names each stored file from the packet's guid and fileType, so these names
        // show what the module sent.
        for (File file : serverFolder.listFiles()) {
            System.out.println("server stored " + file.getName() + ": "
                    + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        server.stop();
    }

    private static Promise promise(String call, CountDownLatch done) {
        return (Promise) Proxy.newProxyInstance(UploadExample.class.getClassLoader(),
                new Class<?>[]{Promise.class}, (proxy, method, args) -> {
                    System.out.println(call + " -> " + method.getName() + " " + Arrays.toString(args));
                    done.countDown();
                    return null;
                });
    }

    private static Callback callback(String call, CountDownLatch done) {
        // Callback's only method is invoke(Object...), so a lambda can serve as the whole
        // callback.
        return args -> {
            System.out.println(call + " -> callback " + Arrays.toString(args));
            done.countDown();
        };
    }
}
