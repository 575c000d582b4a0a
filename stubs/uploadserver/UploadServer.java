/*
 * Stand-in for the upload server that EAPUploadManager posts to (not part of this project). It
 * serves POST /upload on 127.0.0.1: decodes the packet's Base64 content, stores the bytes as
 * <guid><fileType> in its folder and answers {"errorCode": "0000", "result": "{\"iscomplete\": ..}"},
 * or another error code with the reason in result.
 */
package uploadserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final File folder;

    /** Binds to 127.0.0.1 on the port (0 for any free one) and starts serving. */
    public UploadServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"/upload".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> reply = new LinkedHashMap<>();
        try {
            JsonNode packet = MAPPER.readTree(exchange.getRequestBody());
            String result = store(packet);
            reply.put("errorCode", "0000");
            reply.put("result", result);
        } catch (IllegalArgumentException | IOException e) {
            reply.put("errorCode", "0001");
            reply.put("result", e.getMessage());
        }
        byte[] body = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String store(JsonNode packet) throws IOException {
        String guid = packet.path("guid").asText("");
        if (guid.isEmpty() || packet.path("userId").asText("").isEmpty()) {
            throw new IllegalArgumentException("guid and userId must not be empty");
        }
        if (!packet.hasNonNull("content")) {
            throw new IllegalArgumentException("content is missing");
        }
        // Android's Base64.DEFAULT breaks lines, which the MIME decoder skips.
        byte[] data = Base64.getMimeDecoder().decode(packet.get("content").asText());
        if (!String.valueOf(data.length).equals(packet.path("fileSize").asText())) {
            throw new IllegalArgumentException("content has " + data.length + " bytes, fileSize says "
                    + packet.path("fileSize").asText());
        }
        Files.write(new File(folder, guid + packet.path("fileType").asText("")).toPath(), data);
        boolean complete = packet.path("dataPacketCurrent").asText().equals(packet.path("dataPacketCount").asText());
        return MAPPER.writeValueAsString(Map.of("iscomplete", complete ? "1" : "0"));
    }
}
