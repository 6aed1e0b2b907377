/*
 * Kinds of direct ad; Gson matches JSON values to these constant names.
 */
package com.velvenex.radiomarcavitoria.helpers.rest.ispot;

public enum DirectAdType {
    SPLASH_RECTANGULAR,
    SPLASH_SQUARE,
    CIRCULAR,
    SLIDER
}
