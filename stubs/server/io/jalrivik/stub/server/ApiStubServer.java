/*
 * Stands in for the merchant's API server, which can't be had here. It answers the app's
 * /business/{storeId}/... paths from the data in stubs/server/server-data.json.
 */
package io.jalrivik.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The merchant API server stand-in. Tests start it in-process with {@link #start(int)}, may
 * change {@link #data()} before the app calls, and {@link #stop()} it afterwards; {@link #main}
 * runs it alone. Every answer is JSON; errors carry {"code", "message"}.
 */
public class ApiStubServer {

    /** The data file, relative to the project root (the working directory of tests). */
    public static final String DATA_FILE = "stubs/server/server-data.json";
    /** The port of Property.APITIZER_API_URL. */
    public static final int DEFAULT_PORT = 18765;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** Longest product description the catalogue carries; a longer one goes out as the marker. */
    private static final int MAX_CATALOGUE_DESCRIPTION = 500;
    private static final String TOO_LARGE_CONTENT = "TOO_LARGE_CONTENT";

    private final HttpServer server;
    private final ExecutorService executor;
    private final ObjectNode data;

    private ApiStubServer(int port, ObjectNode data) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.executor = Executors.newCachedThreadPool();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Loads server-data.json afresh from the file and starts answering on the given port.
     */
    public static ApiStubServer start(int port) throws IOException {
        ObjectNode data = (ObjectNode) MAPPER.readTree(new File(DATA_FILE));
        ApiStubServer stubServer = new ApiStubServer(port, data);
        stubServer.server.start();
        return stubServer;
    }

    /**
     * Stops answering at once and frees the port.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The live data tree: a change made here shows in the next answer.
     */
    public ObjectNode data() {
        return data;
    }

    /**
     * Runs the server alone on the port given as the first argument, or on DEFAULT_PORT.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Merchant API stub server listening on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            send(exchange, 500, error("E0500", "Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Picks the answer by method and path; the query string is ignored.
     */
    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");

        if (path.length >= 3 && path[0].equals("business")) {
            String storeId = path[1];
            if (!isKnownStore(storeId)) {
                send(exchange, 404, error("E2101", "Business not found"));
                return;
            }
            String subscriptionStatus = data.get("business").path("subscriptionStatus").asText();
            if (subscriptionStatus.equals("EXPIRED")) {
                send(exchange, 403, error("E2103", "Business subscription expired"));
                return;
            }
            if (subscriptionStatus.equals("SUSPENDED")) {
                send(exchange, 403, error("E2110", "Business suspended"));
                return;
            }
            String rest = String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length));

            if (method.equals("GET") && rest.equals("details")) {
                send(exchange, 200, data.get("business"));
                return;
            }
            if (method.equals("GET") && rest.matches("notifications/start/\\d+/limit/\\d+")) {
                send(exchange, 200, notifications(Integer.parseInt(path[4]), Integer.parseInt(path[6])));
                return;
            }
            if (method.equals("POST") && rest.equals("consumers/auto")) {
                send(exchange, 200, createConsumer(readBody(exchange)));
                return;
            }
            if (method.equals("GET") && rest.equals("catalogue")) {
                send(exchange, 200, catalogue());
                return;
            }
            if (method.equals("GET") && rest.matches("products/[^/]+")) {
                ObjectNode productDetails = productDetails(path[3]);
                if (productDetails == null) {
                    send(exchange, 404, error("E2201", "Product not found"));
                } else {
                    send(exchange, 200, productDetails);
                }
                return;
            }
        }
        send(exchange, 404, error("E0404", "Not found"));
    }

    /**
     * A store id is known when it is the business id or the id of one of its stores.
     */
    private boolean isKnownStore(String storeId) {
        JsonNode business = data.get("business");
        if (storeId.equals(business.path("businessId").asText())) {
            return true;
        }
        for (JsonNode store : business.path("stores")) {
            if (storeId.equals(store.path("storeId").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The inbox entries from start, at most limit of them.
     */
    private ObjectNode notifications(int start, int limit) {
        ArrayNode all = (ArrayNode) data.get("notifications");
        ArrayNode page = MAPPER.createArrayNode();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i));
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.set("consumerInboxEntries", page);
        return response;
    }

    /**
     * Creates a guest consumer for the device in the body and issues it a new token.
     */
    private ObjectNode createConsumer(JsonNode body) {
        String token = UUID.randomUUID().toString().replace("-", "");
        ObjectNode account = MAPPER.createObjectNode();
        account.put("username", "guest-" + token.substring(0, 8));
        account.put("firstName", "Guest");

        ObjectNode response = MAPPER.createObjectNode();
        response.put("token", token);
        response.set("account", account);
        return response;
    }

    /**
     * The catalogue with each description longer than MAX_CATALOGUE_DESCRIPTION replaced by
     * TOO_LARGE_CONTENT; the app fetches such a description from products/{productId}.
     */
    private ArrayNode catalogue() {
        ArrayNode catalogue = ((ArrayNode) data.get("catalogue")).deepCopy();
        for (JsonNode category : catalogue) {
            for (JsonNode product : category.path("productsFullDetails")) {
                ObjectNode productDetails = (ObjectNode) product.get("productDetails");
                if (productDetails.path("description").asText().length() > MAX_CATALOGUE_DESCRIPTION) {
                    productDetails.put("description", TOO_LARGE_CONTENT);
                }
            }
        }
        return catalogue;
    }

    /**
     * One catalogue product's id, name, full description and image URLs; null when no category
     * lists it.
     */
    private ObjectNode productDetails(String productId) {
        for (JsonNode category : data.get("catalogue")) {
            for (JsonNode product : category.path("productsFullDetails")) {
                if (productId.equals(product.path("productId").asText())) {
                    JsonNode details = product.get("productDetails");
                    ObjectNode response = MAPPER.createObjectNode();
                    response.put("productId", productId);
                    response.put("name", details.path("name").asText());
                    response.put("description", details.path("description").asText());
                    ArrayNode images = response.putArray("images");
                    for (JsonNode image : details.path("images")) {
                        images.add(image.path("val").asText());
                    }
                    return response;
                }
            }
        }
        return null;
    }

    private static JsonNode readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return MAPPER.readTree(in);
        }
    }

    private static ObjectNode error(String code, String message) {
        ObjectNode error = MAPPER.createObjectNode();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
