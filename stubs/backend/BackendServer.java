/*
 * Stand-in for the app's backend at Api.API_URL, which cannot be reached here: a small HTTP
 * server on this machine. It answers what Api posts from the content in data.json (dates written
 * "today+N" are counted from today, "{base}" is this server's URL) and the users created while it
 * runs, as {"result": ...} or {"error": {"message": ...}}. Point the app at it with the system
 * property narvesen.api.url.
 */
package backend;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String URL_PROPERTY = "narvesen.api.url";
    private static final String TAG = "BackendServer";
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> usersByToken = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> deviceSettings = new HashMap<String, JsonObject>();
    private int withdrawals;

    /** Serves on the loopback address; port 0 takes a free one. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        data = (JsonObject) resolve(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
            usersByToken.put(user.getAsJsonObject().get("token").getAsString(), user.getAsJsonObject());
        }
        server.createContext("/", this::handle);
        server.start();
        Log.i(TAG, "serving on " + baseUrl);
    }

    public String getUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** What a device last sent with v1/set-settings, or null. */
    public synchronized JsonObject getDeviceSettings(String deviceId) {
        return deviceSettings.get(deviceId);
    }

    private JsonElement resolve(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), resolve(entry.getValue()));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(resolve(item));
            }
            return copy;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            Matcher today = TODAY.matcher(text);
            if (today.matches()) {
                long days = today.group(1) == null ? 0 : Long.parseLong(today.group(1));
                return new JsonPrimitive(LocalDate.now().plusDays(days).toString());
            }
            return new JsonPrimitive(text.replace("{base}", baseUrl));
        }
        return element;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                InputStream in = BackendServer.class.getResourceAsStream(path);
                if (in == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", in.readAllBytes());
                }
                return;
            }
            if (path.startsWith("qr/")) {
                send(exchange, 200, "image/png", qr(path.substring(3), exchange.getRequestURI().getQuery()));
                return;
            }
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Log.i(TAG, path + " " + body);
            JsonObject answer = new JsonObject();
            answer.add("result", answer(path, body, answer));
            sendJson(exchange, answer);
        } catch (ApiException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            sendJson(exchange, answer);
        } catch (RuntimeException | WriterException e) {
            Log.e(TAG, path, e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String path, JsonObject body, JsonObject answer) throws ApiException {
        switch (path) {
            case "v1/get-core-data":
                return coreData(body, answer);
            case "v1/create-user":
                return createUser(body);
            case "v1/login":
                return login(body);
            case "v1/fb-login":
                return profile(userWith("facebook_token", text(body, "token"), "Facebook paskyra nerasta"));
            case "v1/update-user":
                return updateUser(body);
            case "v1/password-reset":
                JsonObject user = userWith("user_email", text(body, "user_email"), "Vartotojas su tokiu el. paštu nerastas");
                return message("Slaptažodžio priminimas išsiųstas į " + user.get("user_email").getAsString());
            case "v1/get-loyalties":
                return loyalties(body);
            case "v1/get-qr-code":
                return qrCode(body);
            case "v1/set-settings":
                return setSettings(body);
            default:
                throw new ApiException("Nežinomas kreipinys: " + path);
        }
    }

    private JsonObject coreData(JsonObject body, JsonObject answer) {
        long updated = data.get("update_timestamp").getAsLong();
        boolean fullRefresh = body.has("update_timestamp") && body.get("update_timestamp").getAsLong() < updated;
        JsonObject result = new JsonObject();
        for (String list : new String[] { "post_icons", "posts", "kiosks" }) {
            result.add(list, fullRefresh ? data.get(list) : new JsonArray());
        }
        JsonObject user = body.has("token") ? usersByToken.get(text(body, "token")) : null;
        if (user != null) {
            result.add("loyalty", data.get("offers"));
        }
        result.addProperty("loyalty_available", user != null && user.get("email_verified").getAsBoolean());
        answer.addProperty("update_timestamp", updated);
        answer.addProperty("full_refresh", fullRefresh ? 1 : 0);
        return result;
    }

    private JsonObject createUser(JsonObject body) throws ApiException {
        String email = text(body, "user_email");
        if (!email.contains("@") || text(body, "user_password").isEmpty()) {
            throw new ApiException("Neteisingas el. paštas arba slaptažodis");
        }
        if (find("user_email", email) != null) {
            throw new ApiException("Šis el. paštas jau užregistruotas");
        }
        JsonObject user = body.deepCopy();
        user.remove("user_password_new");
        user.remove("user_password_old");
        user.addProperty("email_verified", false);
        user.add("points", new JsonObject());
        users.add(user);
        return profile(user);
    }

    private JsonObject login(JsonObject body) throws ApiException {
        JsonObject user = userWith("user_email", text(body, "user_email"), "Vartotojas su tokiu el. paštu nerastas");
        if (!text(user, "user_password").equals(text(body, "user_password"))) {
            throw new ApiException("Neteisingas slaptažodis");
        }
        return profile(user);
    }

    private JsonObject updateUser(JsonObject body) throws ApiException {
        JsonObject user = signedIn(body);
        String email = text(body, "user_email");
        JsonObject owner = find("user_email", email);
        if (!email.contains("@")) {
            throw new ApiException("Neteisingas el. paštas");
        }
        if (owner != null && owner != user) {
            throw new ApiException("Šis el. paštas jau užregistruotas");
        }
        String newPassword = text(body, "user_password_new");
        if (!newPassword.isEmpty()) {
            if (!text(user, "user_password").equals(text(body, "user_password_old"))) {
                throw new ApiException("Neteisingas senas slaptažodis");
            }
            user.addProperty("user_password", newPassword);
        }
        for (String field : new String[] { "user_email", "user_name", "user_city", "user_mobile_phone", "user_sex", "user_birth_date" }) {
            if (body.has(field)) {
                user.add(field, body.get(field));
            }
        }
        return message("Profilis atnaujintas");
    }

    private JsonArray loyalties(JsonObject body) {
        JsonObject user = body.has("token") ? usersByToken.get(text(body, "token")) : null;
        JsonArray cards = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            card.addProperty("user_points", user == null ? -1 : points(user, card.get("loyalty_id").getAsInt()));
            cards.add(card);
        }
        return cards;
    }

    private JsonObject qrCode(JsonObject body) throws ApiException {
        JsonObject user = signedIn(body);
        int loyaltyId = body.get("loyalty_id").getAsInt();
        JsonObject card = null;
        for (JsonElement element : data.getAsJsonArray("cards")) {
            if (element.getAsJsonObject().get("loyalty_id").getAsInt() == loyaltyId) {
                card = element.getAsJsonObject();
            }
        }
        if (card == null) {
            throw new ApiException("Lipdukų akcija nerasta");
        }
        JsonObject result = new JsonObject();
        if (!body.has("stickers_value")) {
            result.add("qr_get_points", card.get("qr_code_get_points"));
            return result;
        }
        int value = body.get("stickers_value").getAsInt();
        if (value <= 0 || value > points(user, loyaltyId)) {
            throw new ApiException("Neturite tiek lipdukų");
        }
        result.addProperty("qr_get_points", "PRIZE-" + loyaltyId + "-" + value + "-" + (++withdrawals));
        return result;
    }

    private JsonObject setSettings(JsonObject body) throws ApiException {
        String deviceId = text(body, "device_id");
        if (deviceId.isEmpty()) {
            throw new ApiException("Nežinomas įrenginys");
        }
        deviceSettings.put(deviceId, body);
        JsonObject result = new JsonObject();
        result.addProperty("device_id", deviceId);
        return result;
    }

    private byte[] qr(String code, String query) throws WriterException, IOException {
        int width = query != null && query.startsWith("w=") ? Integer.parseInt(query.substring(2)) : 200;
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, width, width);
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JsonObject signedIn(JsonObject body) throws ApiException {
        JsonObject user = usersByToken.get(text(body, "token"));
        if (user == null) {
            throw new ApiException("Prisijunkite iš naujo");
        }
        return user;
    }

    private JsonObject userWith(String field, String value, String notFound) throws ApiException {
        JsonObject user = find(field, value);
        if (user == null) {
            throw new ApiException(notFound);
        }
        return user;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : users) {
            if (!value.isEmpty() && value.equalsIgnoreCase(text(user, field))) {
                return user;
            }
        }
        return null;
    }

    /** The user's public profile with a newly issued session token. */
    private JsonObject profile(JsonObject user) {
        String token = "tok-" + UUID.randomUUID();
        usersByToken.put(token, user);
        JsonObject profile = new JsonObject();
        for (String field : new String[] { "user_email", "user_name", "user_city", "user_mobile_phone", "user_sex", "user_birth_date" }) {
            if (user.has(field)) {
                profile.add(field, user.get(field));
            }
        }
        profile.addProperty("token", token);
        return profile;
    }

    private static int points(JsonObject user, int loyaltyId) {
        JsonElement points = user.getAsJsonObject("points").get(String.valueOf(loyaltyId));
        return points == null ? 0 : points.getAsInt();
    }

    private static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static class ApiException extends Exception {
        ApiException(String message) {
            super(message);
        }
    }
}
