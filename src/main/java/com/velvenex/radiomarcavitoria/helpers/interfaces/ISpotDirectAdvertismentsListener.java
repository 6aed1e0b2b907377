/*
 * Receives the outcome of a direct-ads request: either the parsed list of ads or an error message.
 */
package com.velvenex.radiomarcavitoria.helpers.interfaces;

import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAd;

import java.util.List;

public interface ISpotDirectAdvertismentsListener {

    void directAdvertismentsOK(List<DirectAd> directAds);

    void directAdvertismentsKO(String message);
}
