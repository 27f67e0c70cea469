package com.norrivan.cecommon;

import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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

    /** Sends one request through the app's server code and waits for its reply; null when it failed. */
    public static <T> T call(Consumer<IServerRequestHandler<T>> request) throws Exception {
        final CompletableFuture<T> reply = new CompletableFuture<>();
        request.accept(new IServerRequestHandler<T>() {
            @Override
            public void success(T data) {
                reply.complete(data);
            }

            @Override
            public void fail(Request request, Response response, Exception e) {
                reply.complete(null);
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    public static UserV2_Register register(CoreEnums.Gender gender) throws Exception {
        return call(h -> ServerUtil_UserV2.Register(gender, 25, 0, 0, h, null));
    }

    /** Stores the user as a login does. */
    public static void use(UserV2_Register user) {
        CEStorage.inst().setUserId(user.id);
        CEStorage.inst().setPassword(user.password);
        CEStorage.inst().setProfile(user.Member);
        CEStorage.inst().setArea(user.Area);
    }
}
