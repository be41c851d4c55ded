/*
 * Runs GET and POST requests on an AsyncTask and reports the outcome through a two-method
 * callback. open configures a fresh AsyncRequest with URL, method, parameters and callback, then
 * executes it. doInBackground appends the encoded parameters to the URL for GET or writes them as
 * the body for POST, reads the body only on status 200, and records any failure in a ResponseData.
 * onPostExecute sends status 200 to onSuccess and everything else to onError. getJSON wraps the
 * caller's callback so the text is parsed into a JSONObject first, turning a parse failure into an
 * error.
 */
package com.pelmerio.globallib.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";

    /**
     * Error codes stored in ResponseData.error; ERROR_NONE is the default and stays set on
     * success.
     */
    public final static String ERROR_MALFORMED_URL = "ERROR_MALFORMED_URL";
    public final static String ERROR_HTTP_CONNECTION = "ERROR_HTTP_CONNECTION";
    public final static String ERROR_IO = "ERROR_IO";
    public final static String ERROR_PARSE_JSON = "ERROR_PARSE_JSON";
    public final static String ERROR_NONE = "ERROR_NONE";

    /**
     * Sent as the User-Agent header on every request made by doInBackground.
     */
    public final static String USER_AGENT = "Mozilla/4.0";

    /**
     * Joins entries as URL-encoded key=value pairs separated by "&", skipping null values, e.g.
     * {a:"1", b:"x y"} gives "a=1&b=x%20y" in keySet order. A null Bundle gives "".
     */
    public static String buildQueryString(Bundle parameters) {
        if (parameters == null) return "";
        StringBuilder str = new StringBuilder();

        for (String key : parameters.keySet()) {
            String value = parameters.getString(key);
            if (value == null) {
                continue;
            }
            if (str.length() > 0) {
                str.append("&");
            }
            str.append(Uri.encode(key) + "=" + Uri.encode(value));
        }

        return str.toString();
    }

    /**
     * Reads line by line and rejoins with "\n" only between lines, so line endings are normalised
     * and a trailing newline is dropped: "a\r\nb\n" gives "a\nb". A null stream gives "", and the
     * stream is closed here on success.
     */
    protected static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) return "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder response = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            response.append((response.length() > 0 ? "\n" : "") + line);
        }

        inputStream.close();
        return response.toString();
    }

    private static class AsyncRequest extends AsyncTask<Void, Void, ResponseData> {
        private ResponseCallback responseCallback;

        /**
         * Both default to "" and must be set before execute: a method matching neither GET nor
         * POST gets no parameters sent.
         */
        private String method = "", url = "";

        private Bundle parameters;

        public void setResponseCallback(ResponseCallback callback) {
            responseCallback = callback;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setURL(String url) {
            this.url = url;
        }

        public void setParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        @Override
        protected ResponseData doInBackground(Void... args) {
            ResponseData result = new ResponseData();
            HttpURLConnection connection = null;

            if (method.equals(METHOD_GET)) {
                url += (parameters != null) ? "?" + HttpRequest.buildQueryString(parameters) : "";
            }

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("User-Agent", USER_AGENT);

                // setDoOutput must come before getOutputStream. The body is the form-encoded query
                // string, "" when parameters is null; writeBytes keeps the low byte of each char,
                // which covers the ASCII output of Uri.encode.
                if (method.equals(METHOD_POST)) {
                    connection.setDoOutput(true);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes(HttpRequest.buildQueryString(parameters));
                    outputStream.flush();
                    outputStream.close();
                }
                connection.connect();

                int statusCode = connection.getResponseCode();

                // Only 200 reads a body; any other code, including other 2xx codes, is marked
                // ERROR_HTTP_CONNECTION, and the status code is recorded in both cases.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String text = HttpRequest.readStream(connection.getInputStream());
                    result.setText(text);

                } else {
                    result.setError(ERROR_HTTP_CONNECTION);
                }
                result.setStatusCode(statusCode);

            } catch (MalformedURLException e) {
                result.setError(ERROR_MALFORMED_URL);
                result.setErrorMsg(e.getMessage());
            } catch (IOException e) {
                result.setError(ERROR_IO);
                result.setErrorMsg(e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread. The callback is invoked without a null check, so open needs a
         * non-null callback.
         */
        protected void onPostExecute(ResponseData response) {
            if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                this.responseCallback.onSuccess(response);

            } else {
                this.responseCallback.onError(response);
            }
        }
    }

    /**
     * A new task is built on each call because an AsyncTask can execute only once.
     */
    public static void open(String url, String method, Bundle parameters, ResponseCallback responseCallback) {
        AsyncRequest request = new AsyncRequest();
        request.setURL(url);
        request.setParameters(parameters);
        request.setMethod(method);
        request.setResponseCallback(responseCallback);
        request.execute();
    }

    public static void get(String url, Bundle parameters, ResponseCallback responseCallback) {
        open(url, METHOD_GET, parameters, responseCallback);
    }

    public static void getJSON(String url, Bundle parameters, final ResponseCallback responseCallback) {
        open(url, METHOD_GET, parameters, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                try {
                    // The JSONObject constructor throws on text that is not a JSON object,
                    // including an empty body; the response then goes to onError with
                    // ERROR_PARSE_JSON while statusCode still reads 200.
                    response.setJSONObject(new JSONObject(response.getText()));
                    responseCallback.onSuccess(response);

                } catch (JSONException e) {
                    response.setError(ERROR_PARSE_JSON);
                    response.setErrorMsg(e.getMessage());
                    responseCallback.onError(response);
                }
            }
            @Override
            public void onError(ResponseData response) {
                responseCallback.onError(response);
            }
        });
    }

    public static void post(String url, Bundle parameters, ResponseCallback responseCallback) {
        open(url, METHOD_POST, parameters, responseCallback);
    }

    public interface ResponseCallback {
        void onSuccess(ResponseData response);
        void onError(ResponseData response);
    }

    /**
     * Result holder shared by the task and callbacks; defaults are text "", statusCode 0, error
     * ERROR_NONE, and jsonObject null unless getJSON set it.
     */
    public static class ResponseData {
        private String text = "";
        private JSONObject jsonObject;
        private int statusCode = 0;
        private String error = HttpRequest.ERROR_NONE;
        private String errorMsg = "";

        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public JSONObject getJSONObject() {
            return this.jsonObject;
        }
        public void setJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
        public int getStatusCode() {
            return statusCode;
        }
        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
        public String getError() {
            return error;
        }
        public void setError(String error) {
            this.error = error;
        }
        public String getErrorMsg() {
            return errorMsg;
        }
        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
