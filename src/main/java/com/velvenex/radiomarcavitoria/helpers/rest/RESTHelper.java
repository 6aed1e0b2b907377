/*
 * Fetches JSON from the ad service and hands the parsed result to a listener. Each public request
 * builds its address with endpoint and runs a one-shot GetTask. The task downloads the address
 * through get on a background thread and parses it with Gson. It then routes the outcome to the
 * listener's OK or KO method on the main thread. get is also used directly for plain pages, such
 * as the podcast pages.
 */
package com.velvenex.radiomarcavitoria.helpers.rest;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.interfaces.ISpotClientDataListener;
import com.velvenex.radiomarcavitoria.helpers.interfaces.ISpotDirectAdvertismentsListener;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.ClientData;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Requests to the ad service at ConstantsHelper.ISPOT_BASE_URL. Each request runs off the main
 * thread and its result reaches the listener on the main thread.
 */
public class RESTHelper {

    private static final String CLIENT_DATA_ENDPOINT = "clientData.json";
    private static final String DIRECT_ADVERTISMENTS_ENDPOINT = "directAdvertisments.json";

    private static RESTHelper mInstance;

    public static RESTHelper getInstance() {
        if (mInstance == null) {
            mInstance = new RESTHelper();
        }
        return mInstance;
    }

    public void getClientData(final ISpotClientDataListener listener) {
        new GetTask<ClientData>(ClientData.class) {
            @Override
            void onOK(ClientData clientData) {
                listener.clientDataOK(clientData);
            }

            @Override
            void onKO(String message) {
                listener.clientDataKO(message);
            }
        }.execute(endpoint(CLIENT_DATA_ENDPOINT));
    }

    public void getDirectAdvertisments(final ISpotDirectAdvertismentsListener listener) {
        // Generic types are erased at runtime, so this TypeToken subclass is what tells Gson to
        // build a List of DirectAd instead of a list of raw maps.
        new GetTask<List<DirectAd>>(new TypeToken<List<DirectAd>>() {
        }.getType()) {
            @Override
            void onOK(List<DirectAd> directAds) {
                listener.directAdvertismentsOK(directAds);
            }

            @Override
            void onKO(String message) {
                listener.directAdvertismentsKO(message);
            }
        }.execute(endpoint(DIRECT_ADVERTISMENTS_ENDPOINT));
    }

    private static String endpoint(String name) {
        // For example, the name clientData.json gives ISPOT_BASE_URL followed by
        // clientData.json?clientID= and then iSpotClientID. Both constants are read at call time,
        // so changes made to them later still take effect.
        return ConstantsHelper.ISPOT_BASE_URL + name + "?clientID=" + ConstantsHelper.iSpotClientID;
    }

    /**
     * The body of a GET on the given address. A status other than 200 throws.
     */
    public static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            int status = connection.getResponseCode();
            // The status is checked before the stream is opened, so any status besides 200,
            // including other 2xx codes, ends in an IOException naming the status and address.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + address);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line, the last included, is rebuilt with a
                // single newline, and an empty body returns an empty string.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * Gets the address given to execute and parses its JSON body as the given type.
     */
    private abstract static class GetTask<T> extends AsyncTask<String, Void, T> {

        private final Type type;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes that write
         * visible on the main thread.
         */
        private String error;

        GetTask(Type type) {
            this.type = type;
        }

        @Override
        protected T doInBackground(String... addresses) {
            try {
                T result = new Gson().fromJson(RESTHelper.get(addresses[0]), type);
                // Gson returns null for an empty body, and this check turns that case into a KO
                // instead of an OK with null.
                if (result == null) {
                    error = "Empty response from " + addresses[0];
                }
                return result;
            } catch (IOException | JsonParseException e) {
                error = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            // The error field, not the result, decides the branch, so a null result never reaches
            // onOK.
            if (error == null) {
                onOK(result);
            } else {
                onKO(error);
            }
        }

        abstract void onOK(T result);

        abstract void onKO(String message);
    }
}
