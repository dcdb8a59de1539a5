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
import java.util.Map;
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
    /** Longest product description the catalogue carries; a longer one goes out as the marker. */
    private static final int MAX_CATALOGUE_DESCRIPTION = 500;
    private static final String TOO_LARGE_CONTENT = "TOO_LARGE_CONTENT";
    /** The card a gateway's page pays with. */
    private static final String TEST_CARD = "4111111111111111";

    private final HttpServer server;
    private final ExecutorService executor;
    private final ObjectNode data;
    /** The tokens consumers/auto has issued; calls for a consumer's own data need one of them. */
    private final Set<String> consumerTokens = ConcurrentHashMap.newKeySet();
    /** Placed purchases by transaction id: the order as sent, with its transactionId and totalAmount. */
    private final Map<String, ObjectNode> purchases = new ConcurrentHashMap<>();
    /** The card numbers each consumer (by token) keeps on file. */
    private final Map<String, Set<String>> cardsOnFile = new ConcurrentHashMap<>();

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
     * The purchases placed since the start, by transaction id.
     */
    public Map<String, ObjectNode> purchases() {
        return purchases;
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
     * Picks the answer by method and path; a few card payment steps read a query parameter.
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
            if (method.equals("POST") && rest.equals("purchases")) {
                placePurchase(exchange, readBody(exchange));
                return;
            }
            if (method.equals("POST") && rest.equals("delivery-charges/quotation")) {
                quoteDeliveryCharge(exchange, readBody(exchange));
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
                    response.putArray("purchases").addAll((ArrayNode) data.get("purchases")).addAll(purchases.values());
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
            sendBytes(exchange, 200, "text/csv", postalCodesCsv().getBytes("UTF-8"));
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
        // PayPal: the payment recorded against its purchase
        if (method.equals("POST") && String.join("/", path).matches("business/[^/]+/purchases/[^/]+/payments/paypal")) {
            recordPayPalPayment(exchange, path[3], readBody(exchange));
            return;
        }
        // Card payments on hosted pages: CAS (tap) and IPG (dtp)
        if (path.length >= 3 && path[0].equals("business")) {
            String rest = String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length));
            String refId = String.valueOf(queryParam(exchange, "refId"));
            if (method.equals("POST") && rest.matches("purchases/[^/]+/payments/tap/init")) {
                initCasPayment(exchange, path[1], path[3]);
                return;
            }
            if (method.equals("GET") && rest.matches("purchases/[^/]+/payments/(tap/page|dtp/init)")) {
                sendCardPage(exchange, path[3], path[5]);
                return;
            }
            if (method.equals("GET") && rest.equals("tap/web-payments/results")) {
                sendPage(exchange, 200, "<html><body><h1>Payment received</h1><p>Reference " + refId + "</p></body></html>");
                return;
            }
            if (method.equals("GET") && rest.matches("purchases/[^/]+/payments/tap/validate")) {
                completeCardPayment(exchange, path[3], "tap", refId);
                return;
            }
            if (method.equals("GET") && rest.matches("purchases/[^/]+/payments/dtp/complete")) {
                completeCardPayment(exchange, path[3], "dtp", null);
                return;
            }
        }
        // Card payments on a gateway's hosted page, the card kept on file, an unpaid purchase removed
        if (path.length >= 5 && path[0].equals("business") && path[2].equals("purchases")) {
            String rest = String.join("/", java.util.Arrays.copyOfRange(path, 4, path.length));
            if (rest.matches("payments/(paycorp|nmi|apriva|jalrivik-pgw|creditcall)/(init|page|pay|complete|validate)|cardonfile|cancel")) {
                cardPayment(exchange, method, path[1], purchases.get(path[3]), rest.split("/"));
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

    /**
     * Places a purchase: prices its lines from the catalogue with their tax, adds the delivery
     * charge of the accepted quotation or of the delivery area (whose minimum order the lines must
     * reach) and the tip, and keeps it under a new transaction id.
     */
    private void placePurchase(HttpExchange exchange, JsonNode order) throws IOException {
        JsonNode business = data.get("business");
        String collectionMethod = order.path("collectionMethod").asText();
        String paymentMethod = order.path("paymentMethod").asText();
        double[] lineAmounts;
        try {
            lineAmounts = priceLines(order.path("purchases"));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error("E3001", e.getMessage()));
            return;
        }
        if (!collectionMethod.matches("DELIVER|PICK_UP|DINE_IN")) {
            send(exchange, 400, error("E3002", "Unknown collection method " + collectionMethod));
            return;
        }
        if (!paymentMethod.equals("PAY_NOW") && !(paymentMethod.equals("CASH_ON_COLLECT") && business.path("cashOnCollectEnabled").asBoolean())) {
            send(exchange, 400, error("E3003", "Payment method " + paymentMethod + " is not accepted"));
            return;
        }
        double deliveryCharge = 0;
        JsonNode deliveryInfo = order.path("deliveryInfo");
        if (collectionMethod.equals("DELIVER") && deliveryInfo.hasNonNull("acceptedDeliveryChargeQuotation")) {
            deliveryCharge = deliveryInfo.path("acceptedDeliveryChargeQuotation").path("amount").asDouble();
        } else if (collectionMethod.equals("DELIVER") && deliveryInfo.hasNonNull("deliveryArea")) {
            JsonNode area = null;
            for (JsonNode supportedArea : business.path("deliverySettings").path("deliverySupportedAreas")) {
                if (supportedArea.path("deliveryAreaId").asText().equals(deliveryInfo.path("deliveryArea").asText())) {
                    area = supportedArea;
                }
            }
            if (area == null || lineAmounts[0] < area.path("minOrderAmount").asDouble()) {
                send(exchange, 400, error("E3004", area == null ? "We do not deliver to that area" : "The order is below the area's minimum order"));
                return;
            }
            deliveryCharge = area.path("deliveryCharge").asDouble();
        }
        String transactionId = "TRX_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        double total = lineAmounts[0] + lineAmounts[1] + deliveryCharge + order.path("tipAmount").asDouble();
        ObjectNode purchase = order.deepCopy();
        purchase.put("transactionId", transactionId);
        purchase.put("totalAmount", Math.round(total * 100) / 100.0);
        purchase.put("purchaseDate", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date()));
        purchase.put("status", "PLACED");
        purchases.put(transactionId, purchase);

        ObjectNode response = MAPPER.createObjectNode();
        response.put("transactionId", transactionId);
        response.put("totalAmount", purchase.get("totalAmount").asDouble());
        send(exchange, 200, response);
    }

    /**
     * Quotes the delivery charge for a world-wide address: the domestic or international charge of
     * deliveryQuotation, by the address's country, plus its per-item charge for each item.
     */
    private void quoteDeliveryCharge(HttpExchange exchange, JsonNode request) throws IOException {
        JsonNode address = request.path("address");
        String country = address.path("country").asText("");
        if (country.isEmpty() || address.path("zip").asText("").isEmpty()) {
            send(exchange, 400, error("E3005", "The address needs a country and a zip code"));
            return;
        }
        try {
            priceLines(request.path("purchases"));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error("E3001", e.getMessage()));
            return;
        }
        int quantity = 0;
        for (JsonNode line : request.path("purchases")) {
            quantity += line.path("quantity").asInt();
        }
        JsonNode rates = data.get("deliveryQuotation");
        double amount = rates.path(country.equals(data.get("business").path("country").asText()) ? "domesticCharge" : "internationalCharge").asDouble()
                + rates.path("perItemCharge").asDouble() * quantity;
        ObjectNode quotation = MAPPER.createObjectNode();
        quotation.put("amount", Math.round(amount * 100) / 100.0);
        send(exchange, 200, quotation);
    }

    /**
     * The subtotal and the tax of purchase lines, each priced from its catalogue product: the
     * variant's price (its promotional price when it has one) plus its add-on sub-types', times
     * the quantity. Throws IllegalArgumentException, with the message to answer, for an empty
     * order or a product, variant or add-on that the catalogue does not hold.
     */
    private double[] priceLines(JsonNode lines) {
        if (lines.size() == 0) {
            throw new IllegalArgumentException("The order has no items");
        }
        double[] amounts = new double[2];
        for (JsonNode line : lines) {
            JsonNode product = null;
            for (JsonNode category : data.get("catalogue")) {
                for (JsonNode productFullDetails : category.path("productsFullDetails")) {
                    if (product == null && productFullDetails.path("productId").asText().equals(line.path("productId").asText())) {
                        product = productFullDetails.path("productDetails");
                    }
                }
            }
            if (product == null || line.path("quantity").asInt() < 1) {
                throw new IllegalArgumentException("Item " + line.path("productId").asText() + " can not be ordered");
            }
            JsonNode variant = findBySku(product.path("variants").path("types"), line.path("variantId").asText());
            if (variant == null) {
                throw new IllegalArgumentException("Unknown variant " + line.path("variantId").asText());
            }
            double unitPrice = price(variant);
            for (JsonNode addOnSubTypeId : line.path("addOnSubTypeIds")) {
                JsonNode subType = null;
                for (JsonNode addOn : product.path("addOns")) {
                    for (JsonNode type : addOn.path("types")) {
                        JsonNode found = findBySku(type.path("subTypes"), addOnSubTypeId.asText());
                        subType = found == null ? subType : found;
                    }
                }
                if (subType == null) {
                    throw new IllegalArgumentException("Unknown add-on " + addOnSubTypeId.asText());
                }
                unitPrice += price(subType);
            }
            amounts[0] += unitPrice * line.path("quantity").asInt();
            amounts[1] += unitPrice * line.path("quantity").asInt() * product.path("taxPercentage").asDouble() / 100;
        }
        return amounts;
    }

    private static JsonNode findBySku(JsonNode items, String sku) {
        for (JsonNode item : items) {
            if (item.path("sku").asText().equals(sku)) {
                return item;
            }
        }
        return null;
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

    /**
     * Marks a placed, unpaid purchase paid with the PayPal payment id in the body and answers its
     * transaction id and total.
     */
    private void recordPayPalPayment(HttpExchange exchange, String transactionId, JsonNode body) throws IOException {
        ObjectNode purchase = purchases.get(transactionId);
        String paymentId = body.path("paymentId").asText("");
        if (purchase == null || paymentId.isEmpty() || purchase.has("payPalPaymentId")) {
            send(exchange, purchase == null ? 404 : 400, error("E6003", purchase == null ? "Purchase not found"
                    : paymentId.isEmpty() ? "The payment id is missing" : "The purchase is already paid"));
            return;
        }
        purchase.put("paymentStatus", "PAID");
        purchase.put("payPalPaymentId", paymentId);
        ObjectNode response = MAPPER.createObjectNode();
        response.put("transactionId", transactionId);
        response.put("totalAmount", purchase.get("totalAmount").asDouble());
        send(exchange, 200, response);
    }

    /**
     * Opens a CAS payment for a placed purchase: the purchase gets a new payment reference, and
     * the answer is the address of the CAS page that charges it.
     */
    private void initCasPayment(HttpExchange exchange, String storeId, String transactionId) throws IOException {
        ObjectNode purchase = purchases.get(transactionId);
        if (purchase == null) {
            send(exchange, 404, error("E3006", "Purchase not found"));
            return;
        }
        purchase.put("paymentRef", "REF" + UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        ObjectNode response = MAPPER.createObjectNode();
        response.put("paymentPageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/business/" + storeId + "/purchases/" + transactionId + "/payments/tap/page");
        send(exchange, 200, response);
    }

    /**
     * The gateway's card page for a purchase (tap or dtp): its amount and a pay link to the
     * address the gateway returns to once the card is charged, where the app takes over. Opening
     * it starts the purchase's payment with that gateway.
     */
    private void sendCardPage(HttpExchange exchange, String transactionId, String provider) throws IOException {
        ObjectNode purchase = purchases.get(transactionId);
        if (purchase == null) {
            send(exchange, 404, error("E3006", "Purchase not found"));
            return;
        }
        if (!purchase.path("paymentStatus").asText().equals("PAID")) {
            purchase.put("paymentProvider", provider);
            purchase.put("paymentStatus", "PENDING");
        }
        String businessPath = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/business/" + data.get("business").path("businessId").asText();
        String payLink = provider.equals("tap") ? businessPath + "/tap/web-payments/results?refId=" + purchase.path("paymentRef").asText()
                : businessPath + "/purchases/" + transactionId + "/payments/dtp/complete";
        sendPage(exchange, 200, "<html><body><h1>Pay " + data.get("business").path("currency").path("symbol").asText() + purchase.path("totalAmount").asText()
                + "</h1><a id=\"pay\" href=\"" + payLink + "\">Pay</a></body></html>");
    }

    /**
     * Completes the payment that the purchase's card page started with this gateway (for tap, the
     * page's reference must match): the purchase is paid, and answered. A paid purchase is
     * answered again, so that a completion can be retried.
     */
    private void completeCardPayment(HttpExchange exchange, String transactionId, String provider, String refId) throws IOException {
        ObjectNode purchase = purchases.get(transactionId);
        if (purchase == null) {
            send(exchange, 404, error("E3006", "Purchase not found"));
            return;
        }
        if (!provider.equals(purchase.path("paymentProvider").asText()) || (refId != null && !refId.equals(purchase.path("paymentRef").asText()))) {
            send(exchange, 400, error("E4001", "No such payment for this purchase"));
            return;
        }
        purchase.put("paymentStatus", "PAID");
        ObjectNode response = MAPPER.createObjectNode();
        response.put("transactionId", transactionId);
        response.put("totalAmount", purchase.get("totalAmount").asDouble());
        send(exchange, 200, response);
    }

    /**
     * One step of a card payment on a gateway's hosted page. init (POST, with the amount to
     * charge where the app sends one) answers the page's URL under the store id it was called
     * with; page is the gateway's plain page, whose pay link has the gateway authorise the card;
     * pay then sends the browser to the completion URL (validate for creditcall) with the
     * gateway's reference, or for apriva answers a page holding that reference in the response
     * JSON the app reads; complete and validate mark the purchase paid and answer whether the
     * signed-in consumer can keep the card on file and whether it is there already. cardonfile
     * (POST) keeps the card of a paid purchase on file for the signed-in consumer; cancel (POST)
     * removes an unpaid purchase.
     */
    private void cardPayment(HttpExchange exchange, String method, String storeId, ObjectNode purchase, String[] step) throws IOException {
        if (purchase == null) {
            send(exchange, 404, error("E3006", "Purchase not found"));
            return;
        }
        String action = step[step.length - 1];
        String gateway = step.length > 1 ? step[1] : purchase.path("paymentProvider").asText();
        String transactionId = purchase.path("transactionId").asText();
        String paymentUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/business/" + storeId + "/purchases/" + transactionId + "/payments/" + gateway;
        boolean paid = purchase.path("paymentStatus").asText().equals("PAID");
        if (method.equals("POST") && action.equals("init")) {
            boolean enabled = false;
            for (JsonNode provider : data.get("business").path("paymentProviders")) {
                enabled |= provider.path("paymentProvider").asText().equals(gateway);
            }
            JsonNode amount = readBody(exchange).path("amount");
            if (!enabled) {
                send(exchange, 400, error("E3007", "Payment provider " + gateway + " is not enabled"));
            } else if (paid) {
                send(exchange, 409, error("E3008", "The purchase is paid already"));
            } else if (amount.isNumber() && Math.abs(amount.asDouble() - purchase.path("totalAmount").asDouble()) > 0.005) {
                send(exchange, 400, error("E3009", "The amount does not match the purchase"));
            } else {
                purchase.put("paymentProvider", gateway);
                send(exchange, 200, MAPPER.createObjectNode().put("paymentPageUrl", paymentUrl + "/page"));
            }
            return;
        }
        if (step.length > 1 && !gateway.equals(purchase.path("paymentProvider").asText())) {
            send(exchange, 409, error("E3010", "The purchase's payment was not started with " + gateway));
        } else if (method.equals("GET") && action.equals("page")) {
            // A real hosted payment page has the card holder type in the card details. This page
            // instead carries TEST_CARD in the query of its pay link, so following the link is
            // enough to pay.
            sendPage(exchange, 200, "<html><body><h1>" + gateway + "</h1><p>Pay " + purchase.path("totalAmount").asText() + " for " + transactionId
                    + "</p><a id=\"pay\" href=\"pay?card=" + TEST_CARD + "\">Pay</a></body></html>");
        } else if (method.equals("GET") && action.equals("pay")) {
            String card = queryParam(exchange, "card");
            // Any number of 12 to 19 digits is authorised here, including the fixed TEST_CARD that
            // the page's pay link sends, with no checksum, expiry or issuer check. A real card
            // gateway has the card's issuer authorise the charge and can decline a well-formed
            // number.
            if (card == null || !card.matches("[0-9]{12,19}")) {
                sendPage(exchange, 402, "<html><body><p>Card declined</p></body></html>");
                return;
            }
            if (!paid) {
                purchase.put("card", card).put("gatewayReference", UUID.randomUUID().toString().replace("-", "")).put("paymentStatus", "AUTHORISED");
            }
            String reference = purchase.path("gatewayReference").asText();
            if (gateway.equals("apriva")) {
                sendPage(exchange, 200, "<html><body><div id=\"divManualCreditSaleResponse\">{\"transactionRequestData\":{\"uniqueIdentifier\":\""
                        + reference + "\"}}</div></body></html>");
            } else {
                exchange.getResponseHeaders().set("Location", paymentUrl + (gateway.equals("creditcall") ? "/validate" : "/complete") + "?reqid=" + reference);
                exchange.sendResponseHeaders(302, -1);
            }
        } else if (method.equals("GET") && action.matches("complete|validate")) {
            String reference = queryParam(exchange, "reqid");
            if (!paid && !purchase.path("paymentStatus").asText().equals("AUTHORISED")) {
                send(exchange, 402, error("E3011", "The gateway has not authorised a payment for this purchase"));
            } else if (reference != null && !reference.equals(purchase.path("gatewayReference").asText())) {
                send(exchange, 400, error("E3012", "Unknown payment reference"));
            } else {
                purchase.put("paymentStatus", "PAID");
                send(exchange, 200, cardOnFile(exchange, purchase));
            }
        } else if (method.equals("POST") && action.equals("cardonfile")) {
            if (!isSignedIn(exchange)) {
                send(exchange, 401, error("E1001", "Consumer authentication failed"));
            } else if (!paid || !purchase.hasNonNull("card")) {
                send(exchange, 409, error("E3013", "The purchase was not paid by card"));
            } else {
                cardsOnFile.computeIfAbsent(consumerToken(exchange), token -> ConcurrentHashMap.newKeySet()).add(purchase.get("card").asText());
                send(exchange, 200, cardOnFile(exchange, purchase));
            }
        } else if (method.equals("POST") && action.equals("cancel")) {
            if (paid) {
                send(exchange, 409, error("E3008", "The purchase is paid already"));
            } else {
                purchases.remove(transactionId);
                send(exchange, 200, MAPPER.createObjectNode().put("transactionId", transactionId).put("totalAmount", purchase.path("totalAmount").asDouble()));
            }
        } else {
            send(exchange, 404, error("E0404", "Not found"));
        }
    }

    /**
     * A paid purchase's answer: the card can go on file when a consumer is signed in, and is on
     * file when that consumer keeps it already.
     */
    private ObjectNode cardOnFile(HttpExchange exchange, JsonNode purchase) {
        boolean signedIn = isSignedIn(exchange);
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("transactionId", purchase.path("transactionId").asText());
        answer.put("status", purchase.path("paymentStatus").asText());
        answer.put("cardOnFileEnabled", signedIn);
        answer.put("cardOnFile", signedIn && cardsOnFile.getOrDefault(consumerToken(exchange), java.util.Collections.emptySet()).contains(purchase.path("card").asText()));
        return answer;
    }

    private static String consumerToken(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", "");
    }

    private static String queryParam(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendPage(HttpExchange exchange, int status, String html) throws IOException {
        sendBytes(exchange, status, "text/html", html.getBytes("UTF-8"));
    }

    private static double price(JsonNode item) {
        return item.path(item.hasNonNull("promotionalPrice") ? "promotionalPrice" : "price").path("amount").asDouble();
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
        sendBytes(exchange, status, "application/json", MAPPER.writeValueAsBytes(body));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
