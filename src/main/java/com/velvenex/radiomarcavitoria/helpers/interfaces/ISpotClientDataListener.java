/*
 * Receives the outcome of a client-data request: either the parsed data or an error message.
 */
package com.velvenex.radiomarcavitoria.helpers.interfaces;

import com.velvenex.radiomarcavitoria.helpers.rest.ispot.ClientData;

public interface ISpotClientDataListener {

    void clientDataOK(ClientData clientData);

    void clientDataKO(String message);
}
