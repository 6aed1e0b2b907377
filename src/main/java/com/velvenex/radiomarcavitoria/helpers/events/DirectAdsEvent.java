package com.velvenex.radiomarcavitoria.helpers.events;

/**
 * Posted by AdsHelper once fetched direct ads are stored.
 */
public class DirectAdsEvent {
}
