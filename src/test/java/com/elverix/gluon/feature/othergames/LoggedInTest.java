package com.elverix.gluon.feature.othergames;

import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;

/** The stand-in server, and for each test a new user that the test signs in with TestLogin and that is signed out after it. */
public abstract class LoggedInTest {

    protected static GameServer server;
    protected String uid;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start();
    }

    /** A new user on the stand-in server, its id made from the prefix. */
    protected JSONObject newUser(String prefix) throws Exception {
        uid = prefix + System.nanoTime() % 10000000;
        return FarmPaths.user(server, uid);
    }

    @After
    public void logOut() {
        TestLogin.logOut(uid);
    }
}
