/*
 * Holds one farm sync request: its action name and its JSON parameter string.
 */
package com.elverix.gluon.common.service.farmgame.operation;

public final class RequestParams {
    private static int counter;
    public String action;
    public String params;
}
