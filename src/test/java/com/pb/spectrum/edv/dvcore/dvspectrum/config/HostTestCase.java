/*
 * Shared base for the HTTP tests: one host per test class, kept in a static field for subclasses,
 * with call, get and Reply wrapping the JDK HttpClient. JUnit 4 runs superclass @BeforeClass
 * methods first, so subclasses may use host in their own setup.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.host.Host;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Starts the stand-in host, as the module's bean definitions wire it, on a free port for each test class.
 */
public abstract class HostTestCase {

    protected static final ObjectMapper mapper = new ObjectMapper();
    private static final HttpClient client = HttpClient.newHttpClient();
    protected static Host host;

    @BeforeClass
    public static void startHost() {
        host = Host.start(0);
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    protected static Reply call(String method, String path, String json) throws IOException, InterruptedException {
        // Spaces are encoded by hand because URI.resolve rejects raw ones; a null json sends the
        // request with no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(host.getAddress().resolve(path.replace(" ", "%20")))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    protected static Reply get(String path) throws IOException, InterruptedException {
        return call("GET", path, null);
    }

    protected static String json(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    /**
     * Keeps the raw body so tests can compare exact text; json() parses it anew on every call.
     */
    protected static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonNode json() throws IOException {
            return mapper.readTree(body);
        }
    }
}
