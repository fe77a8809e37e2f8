package com.jallevan.client;

/** Listener a ServiceClient is given for its connection. */
public interface ConnectionListener {
}
