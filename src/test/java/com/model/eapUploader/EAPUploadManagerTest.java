/*
 * Runs EAPUploadManager, as the package builds it, against an in-process UploadServer that stores
 * files in a temporary folder. Promises are dynamic proxies that record the method name and
 * arguments, and callbacks record their arguments, so each answer arrives as a plain list. The
 * tests cover two overlapping uploads, the SQL-file upload with its callback codes, options
 * rejected without an upload, and a server path that fails. Answers are awaited with a timeout
 * because they may come after the call returns.
 */
package com.model.eapUploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class EAPUploadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by promise() and callback(); each test reads it in call order through answer().
     */
    private final BlockingQueue<List<Object>> answers = new LinkedBlockingQueue<>();
    private File stored;
    private UploadServer server;
    private EAPUploadManager module;

    @Before
    public void setUp() throws Exception {
        // A fresh storage folder and server for each test; tearDown stops the server.
        stored = tmp.newFolder("server");
        server = new UploadServer(0, stored);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Goes through the package, so the test also covers how the module is registered.
        module = (EAPUploadManager) new EAPUploadPackage().createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void packageRegistersTheModuleUnderItsReactName() {
        // React Native finds the module in JavaScript under this name.
        assertEquals("RNEAPFileUploader", module.getName());
        assertTrue(new EAPUploadPackage().createViewManagers(null).isEmpty());
    }

    @Test
    public void uploadFileStoresTheWholeFileAndResolvesEachCall() throws Exception {
        // Long enough for Base64.DEFAULT to break lines.
        byte[] data = randomBytes(3000);
        File file = file("photo.jpg", data);
        BlockingQueue<List<Object>> second = new LinkedBlockingQueue<>();

        // The second upload starts before the first one finishes.
        module.uploadFile(JavaOnlyMap.of("filePath", "file://" + file.getPath(),
                "url", server.url("/upload"), "user", "u1", "guid", "g1"), promise());
        module.uploadFile(JavaOnlyMap.of("filePath", file.getPath(),
                "url", server.url("/upload"), "user", "u1", "guid", "g2"), promise(second));

        // The first promise resolves on the shared queue and the second on its own queue, so their
        // order does not matter.
        assertEquals(Arrays.asList("resolve", "success"), answer());
        assertEquals(Arrays.asList("resolve", "success"), second.poll(10, TimeUnit.SECONDS));
        // The file is expected under the guid with the source's extension, g1.jpg here.
        assertArrayEquals(data, Files.readAllBytes(new File(stored, "g1.jpg").toPath()));
    }

    @Test
    public void uploadSqlFileStoresTheFileUnderItsIdAndCallsBack() throws Exception {
        byte[] data = randomBytes(500);
        File file = file("records.db", data);

        module.uploadSqlFile(JavaOnlyMap.of("fileID", "sql-7", "filePath", file.getPath(),
                "url", server.url("/upload"), "user", "u1"), callback());

        // The callback gets a code, the file id and a message; success is expected to come with
        // "3".
        assertEquals(Arrays.asList("3", "sql-7", "success"), answer());
        // Stored as the fileID with the source's extension, sql-7.db here.
        assertArrayEquals(data, Files.readAllBytes(new File(stored, "sql-7.db").toPath()));
    }

    @Test
    public void invalidOptionsAreAnsweredWithoutUploading() throws Exception {
        String path = file("a.db", randomBytes(10)).getPath();
        String missing = new File(tmp.getRoot(), "missing.db").getPath();
        String url = server.url("/upload");

        // An empty url is rejected with the code err.
        module.uploadFile(JavaOnlyMap.of("filePath", path, "url", "", "user", "u1"), promise());
        assertEquals(Arrays.asList("reject", "err", "url must not be empty"), answer());
        // A path that does not exist gets its own rejection message.
        module.uploadFile(JavaOnlyMap.of("filePath", missing, "url", url, "user", "u1"), promise());
        assertEquals(Arrays.asList("reject", "err", "file not exists or isDirectory"), answer());

        // uploadSqlFile answers through the callback with its own codes: -5 for an empty fileID,
        // with err where the id would be.
        module.uploadSqlFile(JavaOnlyMap.of("fileID", "", "filePath", path, "url", url, "user", "u1"), callback());
        assertEquals(Arrays.asList("-5", "err", "fileID must not be empty"), answer());
        // A missing file gives code 1 and echoes the fileID.
        module.uploadSqlFile(JavaOnlyMap.of("fileID", "f1", "filePath", missing, "url", url, "user", "u1"), callback());
        assertEquals(Arrays.asList("1", "f1", "file not exists or isDirectory"), answer());
        // None of the four calls may leave a file on the server.
        assertEquals(0, stored.list().length);
    }

    @Test
    public void serverFailureRejects() throws Exception {
        String path = file("a.db", randomBytes(10)).getPath();
        // A path the server does not handle, so each upload ends in failure.
        String url = server.url("/elsewhere");

        module.uploadFile(JavaOnlyMap.of("filePath", path, "url", url, "user", "u1"), promise());
        // Only the rejection itself is checked, not its code or message.
        assertEquals("reject", answer().get(0));
        module.uploadSqlFile(JavaOnlyMap.of("fileID", "f1", "filePath", path, "url", url, "user", "u1"), callback());
        // A failed SQL upload gives code 4 with the id and the module's failure message.
        assertEquals(Arrays.asList("4", "f1", "上传失败"), answer());
    }

    private List<Object> answer() throws InterruptedException {
        // The 10 s limit makes a missing answer fail the test instead of hanging it.
        List<Object> answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer within 10 s", answer);
        return answer;
    }

    /** Records each call as its method name followed by its arguments. */
    private Promise promise() {
        return promise(answers);
    }

    private Promise promise(BlockingQueue<List<Object>> to) {
        // The proxy handles every Promise method the same way, so resolve and reject are both
        // recorded without writing each one.
        return (Promise) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    // The list from Arrays.asList is fixed-size, so the arguments are copied
                    // before the name goes first, giving for example [reject, err, url must not be
                    // empty].
                    List<Object> call = new ArrayList<>(Arrays.asList(args));
                    call.add(0, method.getName());
                    to.add(call);
                    // Promise methods return void, so null is the only result needed.
                    return null;
                });
    }

    private Callback callback() {
        // invoke takes varargs, so the list holds exactly what the module passed, for example [3,
        // sql-7, success].
        return args -> answers.add(Arrays.asList(args));
    }

    private File file(String name, byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] randomBytes(int length) {
        byte[] data = new byte[length];
        // Seeded with the length, so each size gives the same bytes on every run.
        new Random(length).nextBytes(data);
        return data;
    }
}
