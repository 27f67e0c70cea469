package com.norrivan.cecommon;

import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
    private static final String c_InvitationsProperty = "replacement.server.invitations";

    public static synchronized void ensureStarted() {
        if (System.getProperty(c_StartedProperty) == null) {
            CEConfig.reloadFromConfigResource();
            ReplacementServer server = ReplacementServer.start(HttpUrl.parse(CEConfig.c_ServerUrl).port());
            System.getProperties().put(c_InvitationsProperty, server.invitations);
            System.setProperty(c_StartedProperty, CEConfig.c_ServerUrl);
        }
    }

    /** The server's invitations of one invited user; a JDK list, so every class loader reads it. */
    @SuppressWarnings("unchecked")
    public static List<String> invitationsOf(long userId) {
        return ((Map<Long, List<String>>) System.getProperties().get(c_InvitationsProperty)).getOrDefault(userId, new ArrayList<>());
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
