/*
 * Tests how WayiLibManager sorts server answers into success and failure callbacks. Code 1 goes to
 * success with its data, and any other code goes to failure with the server's message. A body that
 * is not JSON becomes code 999, an HTTP error status becomes that status, and a server that does
 * not answer gives a failure whose msg mentions Connect. Outcome collects whichever callback
 * fired. The static basePath is pointed at other servers and put back after each test.
 */
package com.velnotro.wayisdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.HostTestBase;
import com.velnotro.wayisdkapi.account.LoginApi;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.classdef.TimeResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.Md5Utils;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class WayiLibManagerTest extends HostTestBase {
    /**
     * Read when each test instance is built, before the test changes the static basePath, so
     * restoreBasePath can put it back.
     */
    private final String realBasePath = WayiLibManager.basePath;

    @After
    public void restoreBasePath() {
        WayiLibManager.basePath = realBasePath;
    }

    /** Outcome of one call: the data and whether it came through success. */
    private static class Outcome<T> {
        /**
         * Each callback sets data after writing success, so once await sees data as non-null, the
         * success flag written before it is visible too.
         */
        final AtomicReference<Object> data = new AtomicReference<>();
        boolean success;

        /**
         * Waits until either callback has run and returns its data. That is a TimeResponseData or
         * LoginResponseData on success and a ResponseData on failure, which callers cast to match.
         */
        Object await() {
            waitFor(() -> data.get() != null);
            return data.get();
        }
    }

    private static CallbackListener.OnLoginListener loginListener(Outcome<LoginResponseData> outcome) {
        return new CallbackListener.OnLoginListener() {
            @Override
            public void success(LoginResponseData data) {
                outcome.success = true;
                outcome.data.set(data);
            }

            @Override
            public void failure(ResponseData data) {
                outcome.data.set(data);
            }
        };
    }

    private static Outcome<TimeResponseData> getTime() {
        Outcome<TimeResponseData> outcome = new Outcome<>();
        WayiLibManager.getTimestamp(new CallbackListener.OnGetTimeListener() {
            @Override
            public void success(TimeResponseData data) {
                outcome.success = true;
                outcome.data.set(data);
            }

            @Override
            public void failure(ResponseData data) {
                outcome.data.set(data);
            }
        });
        outcome.await();
        return outcome;
    }

    @Test
    public void codeOneGoesToSuccessWithItsData() {
        Outcome<TimeResponseData> outcome = getTime();
        assertTrue(outcome.success);
        // The server time is in seconds, so it is compared with the local clock divided by 1000,
        // and the two may differ by less than a minute.
        long serverTime = Long.parseLong(((TimeResponseData) outcome.data.get()).time);
        assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void anotherCodeGoesToFailureWithTheServersMessage() {
        String phone = registerAccount("abc12345");
        Outcome<LoginResponseData> outcome = new Outcome<>();
        // A registered account with the wrong password, so the refusal comes from the server
        // itself rather than from an unreadable body.
        WayiLibManager.wayiLogin(unity, phone, "wrong-pass1", loginListener(outcome));
        ResponseData data = (ResponseData) outcome.await();
        assertFalse(outcome.success);
        assertNotEquals(1, data.code);
        assertNotEquals(999, data.code);
        // msg holds the server's message text, not the raw JSON body.
        assertFalse(data.msg.startsWith("{"));
    }

    @Test
    public void aBodyThatIsNotJsonIs999AndNoAnswerIsAFailureToo() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML body.
        HttpServer html = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        try {
            // Every request now goes to the HTML server, so getTimestamp cannot read the answer as
            // JSON and reports code 999.
            WayiLibManager.basePath = "http://localhost:" + html.getAddress().getPort();
            Outcome<TimeResponseData> notJson = getTime();
            assertFalse(notJson.success);
            assertEquals(999, ((ResponseData) notJson.data.get()).code);
        } finally {
            html.stop(0);
        }

        // The same port after stop(0): nothing listens there any more, so the call fails while
        // connecting.
        WayiLibManager.basePath = "http://localhost:" + html.getAddress().getPort();
        Outcome<TimeResponseData> noAnswer = getTime();
        assertFalse(noAnswer.success);
        assertTrue(((ResponseData) noAnswer.data.get()).msg.contains("Connect"));
    }

    @Test
    public void httpErrorStatusGoesToFailure() {
        // An extra path segment the server does not serve gives 404, which reaches failure as the
        // code.
        WayiLibManager.basePath = realBasePath + "/missing";
        Outcome<TimeResponseData> outcome = getTime();
        assertFalse(outcome.success);
        assertEquals(404, ((ResponseData) outcome.data.get()).code);
    }

    @Test
    public void signedSocialLoginIsAcceptedAndABadSignatureRefused() {
        Outcome<LoginResponseData> signed = new Outcome<>();
        WayiLibManager.googleLogin(unity, "google-signer", loginListener(signed));
        LoginResponseData data = (LoginResponseData) signed.await();
        assertTrue(signed.success);
        assertFalse(data.uid.isEmpty());

        String ts = Long.toString(System.currentTimeMillis() / 1000);
        Outcome<LoginResponseData> forged = new Outcome<>();
        // The signature is taken over a different user id than the google-signer id that is sent,
        // so the server must refuse the login.
        LoginApi.loginWithSocial(unity, "google", "google-signer", ts,
                Md5Utils.md5("google" + "someone-else" + APP_ID + ts), "app", loginListener(forged));
        forged.await();
        assertFalse(forged.success);
    }

    @Test
    public void quickAccountLoginChecksItsSignatureAndToken() {
        Outcome<LoginResponseData> made = new Outcome<>();
        // getEasyRegisterUserInfo creates a quick account. Its uid and access_token are then
        // checked against the server.
        WayiLibManager.getEasyRegisterUserInfo(unity, loginListener(made));
        LoginResponseData quick = (LoginResponseData) made.await();
        assertTrue(made.success);

        Outcome<LoginResponseData> again = new Outcome<>();
        WayiLibManager.easyRegisterVerifyAccessToken(unity, quick.uid, quick.access_token, loginListener(again));
        assertEquals(quick.uid, ((LoginResponseData) again.await()).uid);
        assertTrue(again.success);

        Outcome<LoginResponseData> wrongToken = new Outcome<>();
        // The same uid with a token that was never issued for it is refused.
        WayiLibManager.easyRegisterVerifyAccessToken(unity, quick.uid, "someone-elses", loginListener(wrongToken));
        wrongToken.await();
        assertFalse(wrongToken.success);
    }
}
