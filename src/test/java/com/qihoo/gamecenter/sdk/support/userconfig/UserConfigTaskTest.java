/*
 * Tests the user-config task against a local ConfigServer. Each test starts the server and stores
 * its port in a system property. Once per JVM, a URL stream handler factory is installed that
 * sends https requests for config.example to that port over plain http. run() executes the task
 * and pumps the main looper until its callback arrives.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.stub.ConfigServer;
import com.qihoo.gamecenter.sdk.support.userconfig.UserConfigTask.Config;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTaskTest {
    // JVM-wide, as the URL factory outlives this class's loader; set once the factory is installed.
    private static final String PORT = "configserver.port";
    /**
     * Marks "no callback yet". It must be its own object because null is a valid callback result.
     */
    private static final Object PENDING = new Object();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConfigServer server = new ConfigServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in the JVM,
        // so it runs only while the property is unset.
        if (System.getProperty(PORT) == null) {
            // A URL made now keeps the default https handler for other hosts.
            final URL defaultHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if ("config.example".equals(u.getHost())) {
                        // The port is read at each connection, so the one factory reaches
                        // whichever server the current test started.
                        int port = Integer.parseInt(System.getProperty(PORT));
                        return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                    }
                    // With defaultHttps as context, the new URL takes that URL's handler, so this
                    // call does not come back into this handler.
                    return new URL(defaultHttps, u.toExternalForm()).openConnection();
                }
            });
        }
        System.setProperty(PORT, String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.stop();
        CookieStore.setCookies(null, null);
    }

    /** Runs the task and waits for its callback on the main looper. */
    private Object run(String... params) throws InterruptedException {
        final Object[] box = {PENDING};
        new UserConfigTask(context, result -> box[0] = result).exec(params);
        // Waits up to 500 rounds of 20 ms, about 10 s. idle() runs what was posted to the main
        // looper, where the callback is delivered.
        for (int i = 0; i < 500 && box[0] == PENDING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", box[0] != PENDING);
        return box[0];
    }

    @Test
    public void signedInRunGetsServerSwitches() throws Exception {
        CookieStore.setCookies("qvalue", "tvalue");
        // These are non-default values, so the asserts show the config came from the server:
        // messageOn 0 gives isShowMessage false.
        server.messageOn = 0;
        server.creditVerifyAmount = 5000;
        Config config = (Config) run("42");
        assertEquals(1, server.requests());
        assertFalse(config.isShowMessage());
        assertEquals(5000, config.getCreditVerifyAmount());
    }

    @Test
    public void missingUserIdOrCookiesSendsNothing() throws Exception {
        CookieStore.setCookies("qvalue", "tvalue");
        // Empty params stand for a missing user id. Both cases call back with null, and neither
        // reaches the server.
        assertNull(run());
        CookieStore.setCookies(null, null);
        assertNull(run("42"));
        assertEquals(0, server.requests());
    }

    @Test
    public void parseConfigRules() throws Exception {
        UserConfigTask task = new UserConfigTask(context, result -> { });
        // With error_code 1 the module_config is not applied: is_on 0 still gives isShowMessage
        // true, and the min interval stays 600000 ms.
        Config failed = task.parseConfig(new JSONObject(
                "{\"error_code\":1,\"module_config\":{\"switch\":{\"message\":{\"is_on\":0}}}}"));
        assertTrue(failed.isShowMessage());
        assertEquals(600000, failed.getMessageMinInterval());

        Config config = task.parseConfig(new JSONObject("{\"error_code\":0,\"module_config\":{\"switch\":{"
                + "\"message\":{\"is_on\":1,\"min_interval\":120,\"max_interval\":240},\"forum\":{\"is_on\":1}}}}"));
        // Intervals arrive in seconds and come back in milliseconds: 120 becomes 120000 and 240
        // becomes 240000.
        assertEquals(120000, config.getMessageMinInterval());
        assertEquals(240000, config.getMessageMaxInterval());
        assertFalse(config.isShowBbs());
    }
}
