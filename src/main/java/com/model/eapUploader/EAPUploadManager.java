/*
 * Exposes a React Native module that uploads one local file, Base64-encoded, in a single HTTP
 * request on a background thread. Both entry points share the same steps: convert the JavaScript
 * options to strings, check the path, URL and user, fill in defaults for device token, file type
 * and GUID, then build a FileTransferItem with createFileTransferItem. Each then starts a thread
 * that runs its private overload, which fills a FileDataParam, sends it and treats error code
 * "0000" as success. uploadFile reports through a Promise; uploadSqlFile reports through a
 * Callback carrying a status code and the file ID.
 */
package com.model.eapUploader;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.FileDataParam;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.mobile.MobileUtil;
import com.lorrirex.common.net.http.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EAPUploadManager extends ReactContextBaseJavaModule {
    private static final String TAG = "EAPUploadManager";

    public EAPUploadManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, so renaming it breaks every caller on
        // the JavaScript side.
        return "RNEAPFileUploader";
    }

    @ReactMethod
    public void uploadFile(ReadableMap options, Promise promise) {
        // Options are checked before toHashMap is called, so a null map is rejected rather than
        // dereferenced.
        if (options == null) {
            if (promise != null) promise.reject("err", "params must not be null");
            return;
        }

        // 将 ReadableMap 转换为 Map
        HashMap<String, Object> optionsMap = options.toHashMap();
        Log.d(TAG, optionsMap.toString());
        // Every later lookup reads this string map, so each option is compared as text no matter
        // what JavaScript type it had.
        HashMap<String, String> stringOptions = convertObjectMapToStringMap(optionsMap);
        final String filePath = stringOptions.get("filePath");
        if (TextUtils.isEmpty(filePath)) {
            promise.reject("err", "filePath must not be empty");
            return;
        }

        // 替换掉 file://
        String realFilePath = filePath.startsWith("file://") ? filePath.substring(7) : filePath;

        File file = new File(realFilePath);
        if (!file.exists() || file.isDirectory()) {
            promise.reject("err", "file not exists or isDirectory");
            return;
        }

        final String url = stringOptions.get("url");
        if (TextUtils.isEmpty(url)) {
            promise.reject("err", "url must not be empty");
            return;
        }

        final String user = stringOptions.get("user");
        if (TextUtils.isEmpty(user)) {
            promise.reject("err", "user must not be empty");
            return;
        }

        String deviceToken = stringOptions.get("deviceToken");
        if (TextUtils.isEmpty(deviceToken)) {
            // When the caller gives no token, the device ID reported by MobileUtil is sent in its
            // place.
            deviceToken = MobileUtil.getDeviceId(getReactApplicationContext());
        }
        final String finalDeviceToken = deviceToken;

        String type = stringOptions.get("fileType");
        if (TextUtils.isEmpty(type)) {
            // Without an explicit fileType, the extension is taken from the last dot onward, e.g.
            // "/data/a.pdf" gives ".pdf"; a path with no dot gives "".
            int index = realFilePath.lastIndexOf('.');
            if (index >= 0) {
                type = realFilePath.substring(index);
            } else {
                type = "";
            }
        }
        // The type always starts with a dot: "pdf" becomes ".pdf", ".pdf" is kept, and an empty
        // type becomes ".".
        final String fileType = type.startsWith(".") ? type : "." + type;

        String guid = stringOptions.get("guid");
        if (TextUtils.isEmpty(guid)) {
            // A fresh random UUID is used when none is given, and it is sent to the server as the
            // upload's GUID.
            guid = UUID.randomUUID().toString();
        }

        // The item is built on the calling thread, so the file size is read here, before the
        // worker starts.
        final FileTransferItem fileTransferItem = createFileTransferItem(realFilePath, url, guid);
        // Reading the file and the network request run on their own thread, and the promise is
        // settled from that thread.
        new Thread() {
            @Override
            public void run() {
                // 将结果返回给上一层
                uploadFile(fileTransferItem, user, fileType, finalDeviceToken, promise);
            }
        }.start();
    }

    /**
     * 将包含对象值的HashMap转换为只包含字符串值的HashMap
     * 对于原HashMap中的非字符串值，将调用其toString()方法获取字符串表示，null 值保持为 null
     * 如果原HashMap中的值不是字符串类型，则可能丢失原始数据的类型信息
     */
    private HashMap<String, String> convertObjectMapToStringMap(Map<String, Object> source) {
        // Each key is kept. Strings are copied as they are, other values are replaced by their
        // toString() text, and null stays null. For example, a JavaScript number 5 is read from
        // the map as a Double and becomes "5.0".
        HashMap<String, String> result = new HashMap<>();

        for (Map.Entry<String, Object> entry : source.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                result.put(key, (String) value);
            } else if (value != null) {
                result.put(key, value.toString());
            } else {
                result.put(key, null);
            }
        }

        return result;
    }

    /**
     * Describes an upload (not a download) under module code "ATTACHMENT" at the lowest security
     * level, with the file length recorded now.
     */
    private FileTransferItem createFileTransferItem(final String filePath, final String url, String guid) {
        FileTransferItem fileTransferItem = new FileTransferItem();
        fileTransferItem.setGuid(guid);
        fileTransferItem.setDownload(false);
        fileTransferItem.setModuleCode("ATTACHMENT");
        fileTransferItem.setFilePath(filePath);
        fileTransferItem.setSecurityLevel(FileSecurityLevel.Lowest);
        fileTransferItem.setUrl(url);
        // Total and current block are both 1, so the worker sends the whole file as packet 1 of 1.
        fileTransferItem.setBlockTotalSize(1);
        fileTransferItem.setBlockCurrentSize(1);
        File file = new File(filePath);
        fileTransferItem.setFileSize(file.length());

        return fileTransferItem;
    }

    /**
     * The worker shared by the Promise path: copies the item's fields into a FileDataParam,
     * attaches the file content, sends it and settles the promise.
     */
    private String uploadFile(FileTransferItem fileTransferItem, String user, String fileType, String deviceToken,
                              Promise promise) {
        String errorMessage = null;
        String filePath = fileTransferItem.getFilePath();
        FileInputStream input = null;

        // The entry point already replaces empty tokens, so this only applies when null is passed
        // in directly.
        if (deviceToken == null) {
            deviceToken = MobileUtil.getDeviceId(getReactApplicationContext());
        }

        try {
            FileDataParam param = new FileDataParam();
            param.setDeviceToken(deviceToken);
            param.setGuid(fileTransferItem.getGuid());
            param.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
            param.setModuleCode(fileTransferItem.getModuleCode());
            param.setFileType(fileType);
            param.setFileSize(String.valueOf(fileTransferItem.getFileSize()));
            param.setFileSecurityLevel(String.valueOf(fileTransferItem.getSecurityLevel().value()));
            param.setDataPacketCount(String.valueOf(fileTransferItem.getBlockTotalSize()));
            param.setDataPacketCurrent(String.valueOf(fileTransferItem.getBlockCurrentSize()));
            // The default flag is true only for Normal security; items from createFileTransferItem
            // are Lowest, so it is false here.
            param.setDefault(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Normal);
            param.setCipherType(CipherType.None);
            param.setUserId(user);

            // The buffer is sized from the length recorded when the item was built, not from the
            // file's current length.
            byte[] fileBytes = new byte[(int) fileTransferItem.getFileSize()];
            File file = new File(filePath);
            input = new FileInputStream(file);
            int bytesRead = input.read(fileBytes);
            // Only the bytes the read actually returned are encoded, so the content length follows
            // bytesRead.
            String content = Base64.encodeToString(fileBytes, 0, bytesRead, Base64.DEFAULT);
            param.setContent(content);

            HttpClient http = new HttpClient(fileTransferItem.getUrl());
            DataResult result = http.send(param);
            Log.i(TAG, "upload result:" + result.getResult());
            // Success depends only on the error code. The body is then parsed as JSON just to log
            // its "iscomplete" flag.
            if ("0000".equalsIgnoreCase(result.getErrorCode())) {
                Map bodyMap = JsonUtil.getJsonObjectMapper().readValue(result.getResult(), Map.class);
                Object isComplete = bodyMap.get("iscomplete");
                // The flag counts as complete only if it is the string "1"; a JSON number 1 would
                // parse as an Integer and give false.
                boolean isCom = "1".equals(isComplete);
                Logger.d("FileUploadTask", "Server is complete: " + isCom);
                promise.resolve("success");
            } else {
                errorMessage = "Failed to upload file: " + filePath + ", DataResult: " + result;
                Log.i(TAG, errorMessage);
                // The rejection carries an empty Throwable, so the failure details reach only the
                // log.
                promise.reject(new Throwable());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = "Failed to upload file: " + filePath;
            promise.reject(new Throwable());
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }
        }

        return errorMessage;
    }

    /**
     * Status codes passed to the callback: "-5" missing fileID, "" missing path, URL or user, "1"
     * file missing, "3" success, "4" upload failed. Every validation failure invokes the callback
     * once and returns.
     */
    @ReactMethod
    public void uploadSqlFile(ReadableMap options, Callback callback) {
        // 将 ReadableMap 转换为 Map
        HashMap<String, Object> optionsMap = options.toHashMap();
        Log.d(TAG, optionsMap.toString());
        HashMap<String, String> stringOptions = convertObjectMapToStringMap(optionsMap);
        // The fileID serves as the transfer GUID and is echoed back as the callback's second
        // argument.
        final String fileId = stringOptions.get("fileID");
        if (TextUtils.isEmpty(fileId)) {
            // Here the second argument is "err" rather than a file ID, because no ID is available.
            callback.invoke("-5", "err", "fileID must not be empty");
            return;
        }
        final String filePath = stringOptions.get("filePath");
        if (TextUtils.isEmpty(filePath)) {
            callback.invoke("", fileId, "filePath must not be empty");
            return;
        }

        // 替换掉 file://
        String realFilePath = filePath.startsWith("file://") ? filePath.substring(7) : filePath;

        File file = new File(realFilePath);
        if (!file.exists() || file.isDirectory()) {
            callback.invoke("1", fileId, "file not exists or isDirectory");
            return;
        }

        final String url = stringOptions.get("url");
        if (TextUtils.isEmpty(url)) {
            callback.invoke("", fileId, "url must not be empty");
            return;
        }

        final String user = stringOptions.get("user");
        if (TextUtils.isEmpty(user)) {
            callback.invoke("", fileId, "user must not be empty");
            return;
        }

        String deviceToken = stringOptions.get("deviceToken");
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = MobileUtil.getDeviceId(getReactApplicationContext());
        }
        final String finalDeviceToken = deviceToken;

        String type = stringOptions.get("fileType");
        if (TextUtils.isEmpty(type)) {
            int index = realFilePath.lastIndexOf('.');
            if (index >= 0) {
                type = realFilePath.substring(index);
            } else {
                type = "";
            }
        }
        // The file type is derived by the same rules as in uploadFile, e.g. "/db/x.sqlite" gives
        // ".sqlite".
        final String fileType = type.startsWith(".") ? type : "." + type;

        // Unlike uploadFile, no random GUID is created; the caller's fileID is always used.
        final FileTransferItem fileTransferItem = createFileTransferItem(realFilePath, url, fileId);
        new Thread() {
            @Override
            public void run() {
                uploadSqlFile(fileTransferItem, user, fileType, finalDeviceToken, fileId, callback);
            }
        }.start();

        try {
            // The calling thread blocks for 10 ms after starting the worker before it returns to
            // the bridge.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the module instance, so SQL-file workers run one after another, each
     * starting with a 100 ms pause. The uploadFile worker is not synchronized and can run at the
     * same time.
     */
    private synchronized String uploadSqlFile(FileTransferItem fileTransferItem, String user, String fileType,
                                              String deviceToken, String fileId, Callback callback) {
        String errorMessage = null;

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String filePath = fileTransferItem.getFilePath();
        FileInputStream input = null;

        // As in the Promise worker, this only takes effect for a null token, since empty tokens
        // were already replaced.
        if (deviceToken == null) {
            deviceToken = MobileUtil.getDeviceId(getReactApplicationContext());
        }

        try {
            FileDataParam param = new FileDataParam();
            param.setDeviceToken(deviceToken);
            param.setGuid(fileTransferItem.getGuid());
            param.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
            param.setModuleCode(fileTransferItem.getModuleCode());
            param.setFileType(fileType);
            param.setFileSize(String.valueOf(fileTransferItem.getFileSize()));
            param.setFileSecurityLevel(String.valueOf(fileTransferItem.getSecurityLevel().value()));
            param.setDataPacketCount(String.valueOf(fileTransferItem.getBlockTotalSize()));
            param.setDataPacketCurrent(String.valueOf(fileTransferItem.getBlockCurrentSize()));
            param.setDefault(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Normal);
            param.setCipherType(CipherType.None);
            param.setUserId(user);

            // The file is read in one call into a buffer sized from the recorded length, and then
            // encoded just like in uploadFile.
            byte[] fileBytes = new byte[(int) fileTransferItem.getFileSize()];
            File file = new File(filePath);
            input = new FileInputStream(file);
            int bytesRead = input.read(fileBytes);
            String content = Base64.encodeToString(fileBytes, 0, bytesRead, Base64.DEFAULT);
            param.setContent(content);

            HttpClient http = new HttpClient(fileTransferItem.getUrl());
            DataResult result = http.send(param);
            Log.i(TAG, "upload result:" + result.getResult());
            if ("0000".equalsIgnoreCase(result.getErrorCode())) {
                Map bodyMap = JsonUtil.getJsonObjectMapper().readValue(result.getResult(), Map.class);
                Object isComplete = bodyMap.get("iscomplete");
                boolean isCom = "1".equals(isComplete);
                Logger.d("FileUploadTask", "Server is complete: " + isCom);
                // Success reports "3" together with the fileId, so JavaScript can match the result
                // to the file it started.
                callback.invoke("3", fileId, "success");
            } else {
                errorMessage = "Failed to upload file: " + filePath + ", DataResult: " + result;
                Log.i(TAG, errorMessage);
                // Both a server error code and a thrown exception report "4" with the message
                // "上传失败" (upload failed); the details go only to the log.
                callback.invoke("4", fileId, "上传失败");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = "Failed to upload file: " + filePath;
            callback.invoke("4", fileId, "上传失败");
        } finally {
            // The stream is closed even after a failed send, and close errors are swallowed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }
        }

        return errorMessage;
    }
}
