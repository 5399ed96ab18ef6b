/*
 * Stand-in for the ad network's server, for examples and tests: an HTTP server on 127.0.0.1 (a
 * free port) that logs every request it gets, keeps them for the caller, and answers 200 with {}.
 * It also serves files registered with addFile, and can be told to refuse a path prefix with 500,
 * so that a failed download can be seen.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoopbackAdServer {

  /** One request as the server got it. */
  public static class Request {
    public final String method;
    public final String path;
    public final String body;
    public final int status;

    Request(String method, String path, String body, int status) {
      this.method = method;
      this.path = path;
      this.body = body;
      this.status = status;
    }

    @Override
    public String toString() {
      return method + " " + path + " -> " + status + (body.isEmpty() ? "" : " body=" + body);
    }
  }

  private static class FileEntry {
    final byte[] bytes;
    final String contentType;

    FileEntry(byte[] bytes, String contentType) {
      this.bytes = bytes;
      this.contentType = contentType;
    }
  }

  private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, FileEntry> files = new ConcurrentHashMap<>();
  private final Set<String> refused = ConcurrentHashMap.newKeySet();
  private HttpServer server;

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
    }
  }

  /** The base url, e.g. http://127.0.0.1:PORT */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Serves the bytes at the path (e.g. "/media/ad.mp4"). */
  public void addFile(String path, byte[] bytes, String contentType) {
    files.put(path, new FileEntry(bytes, contentType));
  }

  /** Answers 500 to every path starting with the prefix. */
  public void refuse(String pathPrefix) {
    refused.add(pathPrefix);
  }

  /** A copy of the requests received so far, in order. */
  public List<Request> requests() {
    synchronized (requests) {
      return new ArrayList<>(requests);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().toString();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String bare = exchange.getRequestURI().getPath();

    int status = 200;
    byte[] answer;
    String contentType = "application/json";
    FileEntry file = files.get(bare);
    if (isRefused(bare)) {
      status = 500;
      answer = "{}".getBytes(StandardCharsets.UTF_8);
    } else if (file != null) {
      answer = file.bytes;
      contentType = file.contentType;
    } else {
      answer = "{}".getBytes(StandardCharsets.UTF_8);
    }

    Request request = new Request(method, path, body, status);
    requests.add(request);
    System.out.println("[ad server] " + request);

    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  private boolean isRefused(String path) {
    for (String prefix : refused) {
      if (path.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }
}
