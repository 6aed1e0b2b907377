/*
 * One ad from the service, with its type, image and link. Gson sets the fields by name from JSON.
 * The private constructor is used only by the two default factories, which leave imageURL and
 * linkURL null.
 */
package com.velvenex.radiomarcavitoria.helpers.rest.ispot;

/**
 * A direct ad of the ad service, read from JSON with Gson and stored as JSON by AdsHelper.
 */
public class DirectAd {

    private DirectAdType type;
    private String imageURL;
    private String linkURL;

    private DirectAd(DirectAdType type) {
        this.type = type;
    }

    /**
     * The station's own ad, with no image or link of the ad service.
     */
    public static DirectAd defaultCircularDirectAd() {
        return new DirectAd(DirectAdType.CIRCULAR);
    }

    public static DirectAd defaultRectangularDirectAd() {
        return new DirectAd(DirectAdType.SLIDER);
    }

    public DirectAdType getType() {
        return type;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLinkURL() {
        return linkURL;
    }
}
