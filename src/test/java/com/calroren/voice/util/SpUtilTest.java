/*
 * Checks SpUtil under Robolectric: the ad flag and VIP state go through the app's "data"
 * preferences, coordinates go through a shadowed LocationManager, the token fetch goes to a local
 * HttpServer that BASE_URL_PROPERTY points at, and sign-in VIP comes from TestSignIn. Each test
 * expects to start with nothing saved, and the token and VIP tests undo their global changes in
 * finally blocks.
 */
package com.calroren.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import cn.pinode.serveradapter.TestSignIn;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the VIP test writes updateTime here and expects getVip to read and
     * rewrite it.
     */
    private final SharedPreferences data = context.getSharedPreferences("data", 0);

    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void theAdFlagIsFalseUntilSaved() {
        assertFalse(SpUtil.getSp(context));
        SpUtil.saveSp(context, true);
        assertTrue(SpUtil.getSp(context));
    }

    @Test
    public void locationComesFromTheBestProviderElseTheNetworkElseZero() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no provider holding a last known location, both coordinates fall back to 0.0.
        assertEquals(0.0, SpUtil.getLat(context), 0);
        assertEquals(0.0, SpUtil.getLng(context), 0);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.5, 114.3));
        assertEquals(30.5, SpUtil.getLat(context), 0);
        assertEquals(114.3, SpUtil.getLng(context), 0);
        // Once GPS also has a fix, it wins over the network fix set above.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.9, 116.4));
        assertEquals(39.9, SpUtil.getLat(context), 0);
        assertEquals(116.4, SpUtil.getLng(context), 0);
    }

    @Test
    public void onlyTwoOperatorsAreCdma() {
        assertEquals("CdmaCellLocation", SpUtil.randCellLocation("46003"));
        assertEquals("CdmaCellLocation", SpUtil.randCellLocation("46007"));
        assertEquals("GsmCellLocation", SpUtil.randCellLocation("46000"));
    }

    @Test
    public void theTokenIsStoredAndABodyWithoutOneKeepsIt() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(2);
        // Bodies are served in order, one per request; a third request would find the queue empty
        // and remove() would throw in the handler.
        bodies.add("{\"payload\":{\"access_token\":\"abc\"}}");
        bodies.add("{\"payload\":{}}");
        BlockingQueue<String> asked = new ArrayBlockingQueue<>(2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/baidu/token", exchange -> {
            byte[] body = bodies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The path is queued only after the reply is sent, so polling for it tells the test
            // that a request was fully answered.
            asked.add(exchange.getRequestURI().getPath());
        });
        server.start();
        // Points SpUtil's requests at the local server; it is cleared in finally so later tests
        // see no override.
        System.setProperty(UtilHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertNull(SpUtil.getBaiduToke(context));
            SpUtil.getBaiduToken(context);
            // The fetch is asynchronous, so this waits up to 100 × 50 ms = 5 s for the token to
            // appear.
            for (int i = 0; i < 100 && SpUtil.getBaiduToke(context) == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("abc", SpUtil.getBaiduToke(context));
            SpUtil.getBaiduToken(context);
            // Drops the first request's path so the next poll waits for the second request.
            asked.poll(5, TimeUnit.SECONDS);
            assertEquals("/api/baidu/token", asked.poll(5, TimeUnit.SECONDS));
            // Gives the client time to handle the second body, which has no access_token, before
            // checking that the stored token is unchanged.
            Thread.sleep(300);
            assertEquals("abc", SpUtil.getBaiduToke(context));
        } finally {
            server.stop(0);
            System.clearProperty(UtilHelper.BASE_URL_PROPERTY);
        }
    }

    @Test
    public void aVipIsRefreshedAfter180Seconds() throws ReflectiveOperationException {
        assertFalse(SpUtil.getVip(context));
        // updateTime is compared in seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        TestSignIn.vip(true);
        try {
            // A value 100 s old is inside the 180 s window, so getVip must leave updateTime as it
            // is.
            data.edit().putLong("updateTime", now - 100).commit();
            assertTrue(SpUtil.getVip(context));
            assertEquals(now - 100, data.getLong("updateTime", 0));
            // A value 181 s old is past the window, so getVip refreshes and stamps updateTime with
            // the current time.
            data.edit().putLong("updateTime", now - 181).commit();
            assertTrue(SpUtil.getVip(context));
            assertTrue(data.getLong("updateTime", 0) >= now);
        } finally {
            TestSignIn.vip(false);
        }
    }
}
