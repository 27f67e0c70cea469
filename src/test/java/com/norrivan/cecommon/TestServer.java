package com.norrivan.cecommon;

import com.squareup.okhttp.HttpUrl;

import replacement.ReplacementServer;

/**
 * Starts the replacement server once per JVM on the port of CEConfig's configured address. The
 * mark is a system property because Robolectric may load this class in more than one class loader.
 */
public class TestServer {
    private static final String c_StartedProperty = "replacement.server.started";

    public static synchronized void ensureStarted() {
        if (System.getProperty(c_StartedProperty) == null) {
            CEConfig.reloadFromConfigResource();
            ReplacementServer.start(HttpUrl.parse(CEConfig.c_ServerUrl).port());
            System.setProperty(c_StartedProperty, CEConfig.c_ServerUrl);
        }
    }
}
