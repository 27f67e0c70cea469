/*
 * Calls the app's server client classes directly against the server that TestServer starts, with
 * no screens: registration and login, a profile change read by another user, message delivery and
 * a photo round trip. Each request gets a Reply that records its single success or fail callback
 * and releases a latch, and the test blocks on it for at most 10 seconds. Switching the acting
 * user is done by overwriting the stored id and password.
 */
package com.norrivan.cecommon.server;

import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

    /** Waits for the one callback of a request. */
    static class Reply<T> implements IServerRequestHandler<T> {
        /**
         * A count of one: whichever callback comes first releases the waiting test.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        T data;
        Response response;
        Exception error;

        @Override
        public void success(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void fail(Request request, Response response, Exception e) {
            this.response = response;
            this.error = e;
            done.countDown();
        }

        /**
         * Expects success: a 10 s timeout or an exception from the fail callback fails the
         * assertion, otherwise the delivered data is returned.
         */
        T get() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertNull(error);
            return data;
        }

        /**
         * Expects failure: returns the HTTP response so the caller can check its status, and fails
         * if success data arrived.
         */
        Response failure() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertNull(data);
            return response;
        }
    }

    @Before
    public void setUp() {
        TestServer.ensureStarted();
    }

    private static UserV2_Register register() throws InterruptedException {
        Reply<UserV2_Register> reply = new Reply<>();
        ServerUtil_UserV2.Register(CoreEnums.Gender.Female, 27, 0, 0, reply, null);
        return reply.get();
    }

    /**
     * Only id and password are stored here, which is what the calls below need to act as that
     * user.
     */
    private static void use(UserV2_Register user) {
        CEStorage.inst().setUserId(user.id);
        CEStorage.inst().setPassword(user.password);
    }

    @Test
    public void registerThenLogin() throws Exception {
        UserV2_Register user = register();

        Reply<UserV2_Login2> login = new Reply<>();
        ServerUtil_UserV2.Login2(user.id, user.password, login, null);
        assertEquals(user.id, login.get().Member.Id);

        Reply<UserV2_Login2> wrong = new Reply<>();
        ServerUtil_UserV2.Login2(user.id, user.password + "x", wrong, null);
        // A wrong password must be refused with HTTP 401 rather than reported as success.
        assertEquals(401, wrong.failure().code());
    }

    @Test
    public void profileChangeIsSeenByOthers() throws Exception {
        UserV2_Register owner = register();
        UserV2_Register viewer = register();
        use(owner);
        Reply<Member> set = new Reply<>();
        ServerUtil_UserV2.setProfile("description", "Me gusta bailar", set, null);
        assertEquals("Me gusta bailar", set.get().Description);

        use(viewer);
        Reply<Member> viewed = new Reply<>();
        ServerUtil_UserV2.ViewProfileSync(owner.id, viewed, null);
        // The fields are read without waiting on the latch, so this relies on ViewProfileSync
        // calling back before it returns.
        assertNull(viewed.error);
        assertEquals("Me gusta bailar", viewed.data.Description);
    }

    @Test
    public void messageReachesTheOtherUser() throws Exception {
        UserV2_Register sender = register();
        UserV2_Register receiver = register();
        use(sender);
        Reply<ServerUtil_MessageV2.MessageV2_Send> sent = new Reply<>();
        ServerUtil_MessageV2.Send(receiver.id, "Hola", CoreEnums.MessageContentType.Txt, sent, null);
        long messageId = sent.get().MessageId;

        use(receiver);
        Reply<List<RichMessage>> received = new Reply<>();
        // With argument 0, a freshly registered receiver must get exactly the one message just
        // sent, with its id, sender and text intact.
        ServerUtil_MessageV2.MyReceived(0, received, null);
        List<RichMessage> messages = received.get();
        assertEquals(1, messages.size());
        assertEquals(messageId, messages.get(0).MessageId);
        assertEquals(sender.id, messages.get(0).UserId);
        assertEquals("Hola", messages.get(0).Content);
    }

    @Test
    public void uploadedPhotoDownloadsUnchanged() throws Exception {
        use(register());
        // 5000 bytes from a seeded Random are the same on each run and not a real image, so any
        // change on the way shows as a byte mismatch.
        byte[] bytes = new byte[5000];
        new Random(7).nextBytes(bytes);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.jpg");
        Files.write(photo.toPath(), bytes);

        Reply<Member> uploaded = new Reply<>();
        ObjectUploadUtil.UploadMySimpleObject(photo.getPath(), CoreEnums.CloudObjectType.HeadPhoto, uploaded, null);
        Reply<String> downloaded = new Reply<>();
        ServerUtil.downloadObject(uploaded.get().IconUrl, downloaded, null);
        String path = downloaded.get();
        // The download must land in a new file, so comparing bytes really checks the round trip
        // rather than the uploaded file itself.
        assertNotEquals(photo.getPath(), path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }
}
