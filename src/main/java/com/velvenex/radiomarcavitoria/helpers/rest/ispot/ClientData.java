/*
 * Plain holder for the client data: Gson fills each field by reflection from the JSON key of the
 * same name, and a key absent from the response leaves its getter returning null.
 */
package com.velvenex.radiomarcavitoria.helpers.rest.ispot;

/**
 * The client data that the ad service gives, read from JSON with Gson.
 */
public class ClientData {

    private String streamingURL;
    private String analyticsID;
    private String radioSlogan;
    private String rssURL;

    public String getStreamingURL() {
        return streamingURL;
    }

    public String getAnalyticsID() {
        return analyticsID;
    }

    public String getRadioSlogan() {
        return radioSlogan;
    }

    public String getRSSURL() {
        return rssURL;
    }
}
