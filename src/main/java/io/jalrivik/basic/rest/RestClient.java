/*
 * Wraps HttpURLConnection for JSON calls. The four public methods differ only in HTTP method,
 * token and body, and all delegate to call. call builds the URL, sets headers, writes the body,
 * reads the status and maps the outcome to a parsed object or one of two exceptions. read drains a
 * stream into a string for call. Each call opens and closes its own connection, and the shared
 * Gson instance is the only state.
 */
package io.jalrivik.basic.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.Property;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the merchant API. Paths are relative to Property.APITIZER_API_URL; bodies go out and come
 * back as JSON through Gson. A call answers either the requested type or, when the server sends an
 * error with a JSON body, an ErrorResponse, so callers check the type of the result.
 */
public class RestClient {

    private static final String TAG = "RestClient";
    /**
     * Applies to both connecting and reading, so each phase can wait up to 15 seconds before
     * failing as a RestException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Gson gson = new Gson();

    /**
     * Callers pass their context; the client itself needs nothing from it.
     */
    public RestClient(Context context) {
    }

    public <T> Object getObject(String path, Class<T> responseType) throws RestException, ConnectionRefusedException {
        return call("GET", path, null, null, responseType);
    }

    public <T> Object getObjectWithAuthorization(String path, String token, Class<T> responseType) throws RestException, ConnectionRefusedException {
        return call("GET", path, token, null, responseType);
    }

    public <T> Object postObject(String path, Object body, Class<T> responseType) throws RestException, ConnectionRefusedException {
        return call("POST", path, null, body, responseType);
    }

    public <T> Object postObjectWithAuthorization(String path, String token, Object body, Class<T> responseType) throws RestException, ConnectionRefusedException {
        return call("POST", path, token, body, responseType);
    }

    /**
     * Sends one request and reads the answer. The Bearer token is attached only when given. A
     * 2xx answer is read as responseType; any other answer with a JSON body as ErrorResponse.
     */
    private <T> Object call(String method, String path, String token, Object body, Class<T> responseType) throws RestException, ConnectionRefusedException {
        // A path starting with http is used as a full URL; anything else is appended to the API
        // base.
        String url = path.startsWith("http") ? path : Property.APITIZER_API_URL + path;
        Log.d(TAG, method + " [" + url + "]");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // An empty token is treated like a missing one and sends no Authorization header.
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(gson.toJson(body).getBytes("UTF-8"));
                outputStream.close();
            }
            // getResponseCode sends the request and waits for the status; a 2xx status reads the
            // normal stream, anything else the error stream.
            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            String json = read(success ? connection.getInputStream() : connection.getErrorStream());
            Log.d(TAG, "Response " + status + " [" + json + "]");
            if (success) {
                return gson.fromJson(json, responseType);
            }
            // A non-2xx answer becomes an ErrorResponse only if its JSON has a code; an empty body
            // or one without a code, such as a bare 500, throws RestException.
            ErrorResponse errorResponse = json.isEmpty() ? null : gson.fromJson(json, ErrorResponse.class);
            if (errorResponse == null || errorResponse.getCode() == null) {
                throw new RestException("HTTP " + status + " from " + url, null);
            }
            return errorResponse;
        } catch (ConnectException e) {
            throw new ConnectionRefusedException("Cannot reach " + url, e);
        } catch (IOException | JsonParseException e) {
            throw new RestException("Call to " + url + " failed", e);
        } finally {
            // Runs after a return as well as after a throw, so every connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the empty string for a null stream, which HttpURLConnection gives when there is no
     * error body. Bytes are gathered in 4096-byte chunks and decoded as UTF-8 only at the end, so
     * a character split across two chunks stays whole.
     */
    private String read(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        inputStream.close();
        return buffer.toString("UTF-8");
    }
}
