/*
 * Stands in for the merchant's API server, which can't be had here. It answers the app's
 * /business/{storeId}/... paths, and the postal code list's path, from the data in
 * stubs/server/server-data.json.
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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

    private final HttpServer server;
    private final ExecutorService executor;
    private final ObjectNode data;
    /** The tokens consumers/auto has issued; calls for a consumer's own data need one of them. */
    private final Set<String> consumerTokens = ConcurrentHashMap.newKeySet();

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
                send(exchange, 200, data.get("catalogue"));
                return;
            }
            if (method.equals("GET") && rest.equals("stores")) {
                send(exchange, 200, data.get("business").get("stores"));
                return;
            }
            if (rest.equals("purchases") || rest.startsWith("stampcards")) {
                if (!isSignedIn(exchange)) {
                    send(exchange, 401, error("E1001", "Consumer authentication failed"));
                    return;
                }
                if (method.equals("GET") && rest.equals("purchases")) {
                    ObjectNode response = MAPPER.createObjectNode();
                    response.set("purchases", data.get("purchases"));
                    send(exchange, 200, response);
                    return;
                }
                if (method.equals("GET") && rest.equals("stampcards")) {
                    ObjectNode response = MAPPER.createObjectNode();
                    response.set("stampCards", data.get("stampCards"));
                    response.set("redeemableItems", data.get("rewardReservations"));
                    send(exchange, 200, response);
                    return;
                }
                if (method.equals("POST") && rest.matches("stampcards/[^/]+/reserve")) {
                    reserveReward(exchange, path[3]);
                    return;
                }
            }
        }
        // Cart and pre-checkout: the postal code list, mobile verification, reward reservation cancel
        if (method.equals("GET") && String.join("/", path).equals("misc/australian-post-codes.csv")) {
            sendCsv(exchange, postalCodesCsv());
            return;
        }
        if (method.equals("POST") && path.length >= 3 && path[0].equals("business")) {
            String rest = String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length));
            if (rest.equals("consumers/msisdn")) {
                sendVerificationCode(exchange, readBody(exchange));
                return;
            }
            if (rest.equals("consumers/msisdn/verify")) {
                verifyCode(exchange, readBody(exchange));
                return;
            }
            if (rest.equals("stampcards/reservations/cancel")) {
                cancelReservation(exchange, readBody(exchange));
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
        consumerTokens.add(token);
        return response;
    }

    /**
     * True when the call carries a Bearer token that consumers/auto issued.
     */
    private boolean isSignedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && consumerTokens.contains(authorization.replaceFirst("^Bearer ", ""));
    }

    /**
     * Reserves the reward of a full stamp card: its stamps are used up and the reward joins the
     * redeemable items under a new reservation id, which is answered.
     */
    private void reserveReward(HttpExchange exchange, String stampCardId) throws IOException {
        for (JsonNode node : data.get("stampCards")) {
            ObjectNode card = (ObjectNode) node;
            if (!card.path("stampCardId").asText().equals(stampCardId)) {
                continue;
            }
            int required = card.path("stampsRequired").asInt();
            int collected = card.path("stampsCollected").asInt();
            if (collected < required) {
                send(exchange, 409, error("E7001", "Stamp card is not complete"));
                return;
            }
            card.put("stampsCollected", collected - required);
            ObjectNode reservation = card.get("reward").deepCopy();
            reservation.put("reservationId", "RSV_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            reservation.put("stampCardId", stampCardId);
            data.withArray("rewardReservations").add(reservation);
            send(exchange, 200, reservation);
            return;
        }
        send(exchange, 404, error("E0404", "Stamp card not found"));
    }

    /**
     * The postalCodes rows of the data as a CSV file with a header line, every cell quoted:
     * id, suburb, postal code, state code, country code.
     */
    private String postalCodesCsv() {
        StringBuilder csv = new StringBuilder("id,suburb,postcode,state,country\n");
        for (JsonNode row : data.path("postalCodes")) {
            java.util.List<String> cells = new java.util.ArrayList<>();
            for (JsonNode cell : row) {
                cells.add("\"" + cell.asText() + "\"");
            }
            csv.append(String.join(",", cells)).append('\n');
        }
        return csv.toString();
    }

    /**
     * Texts a new six-digit code to the number, which here means keeping it under
     * msisdnVerifications in the data until the number is verified with it.
     */
    private void sendVerificationCode(HttpExchange exchange, JsonNode body) throws IOException {
        String msisdn = body.path("msisdn").asText();
        if (!msisdn.matches("\\+?[0-9]{9,15}")) {
            send(exchange, 400, error("E1114", "Invalid mobile number"));
            return;
        }
        data.with("msisdnVerifications").put(msisdn, String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000)));
        send(exchange, 200, numberStatus(msisdn, false));
    }

    /**
     * Verifies the number when the code is the one last sent to it; the code is then used up.
     */
    private void verifyCode(HttpExchange exchange, JsonNode body) throws IOException {
        String msisdn = body.path("msisdn").asText();
        JsonNode code = data.path("msisdnVerifications").path(msisdn);
        if (code.isMissingNode() || !code.asText().equals(body.path("code").asText())) {
            send(exchange, 400, error("E1106", "Invalid verification code"));
            return;
        }
        data.with("msisdnVerifications").remove(msisdn);
        send(exchange, 200, numberStatus(msisdn, true));
    }

    private static ObjectNode numberStatus(String msisdn, boolean verified) {
        ObjectNode status = MAPPER.createObjectNode();
        status.put("msisdn", msisdn);
        status.put("verified", verified);
        return status;
    }

    /**
     * Releases a consumer's reserved reward: its entry (by reservationId) leaves the
     * rewardReservations of the data and its stamp card gets back the stamps it used.
     */
    private void cancelReservation(HttpExchange exchange, JsonNode body) throws IOException {
        String reserveId = body.path("reserveId").asText();
        ArrayNode reservations = data.withArray("rewardReservations");
        for (int i = 0; i < reservations.size(); i++) {
            if (reserveId.equals(reservations.get(i).path("reservationId").asText())) {
                String stampCardId = reservations.remove(i).path("stampCardId").asText();
                for (JsonNode node : data.path("stampCards")) {
                    if (node.path("stampCardId").asText().equals(stampCardId)) {
                        ((ObjectNode) node).put("stampsCollected", node.path("stampsCollected").asInt() + node.path("stampsRequired").asInt());
                    }
                }
                ObjectNode response = MAPPER.createObjectNode();
                response.put("reserveId", reserveId);
                send(exchange, 200, response);
                return;
            }
        }
        send(exchange, 404, error("E0404", "Reservation not found"));
    }

    private static void sendCsv(HttpExchange exchange, String csv) throws IOException {
        byte[] bytes = csv.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
