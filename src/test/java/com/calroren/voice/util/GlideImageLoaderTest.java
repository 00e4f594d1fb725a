/*
 * Robolectric tests for GlideImageLoader at xhdpi density. createImageView gives a
 * QMUIRadiusImageView with a 16 px corner radius. displayImage sets FIT_XY and loads a 5×3 PNG,
 * served by a JDK HttpServer on the loopback address, into a plain ImageView.
 */
package com.calroren.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GlideImageLoaderTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void createsAnImageViewWith8dpCorners() {
        ImageView view = new GlideImageLoader().createImageView(activity);
        assertEquals(16, ((QMUIRadiusImageView) view).getCornerRadius());
    }

    @Test
    public void displaysTheImageAtAUrlStretched() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 takes any free port; the URL reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            // The exact byte count is sent as the Content-Length before the body is written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            ImageView view = new ImageView(activity);
            new GlideImageLoader().displayImage(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png", view);
            assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
            // The placeholder shows until the image comes.
            for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 5); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
        } finally {
            // Stops the server at once, even when an assertion fails.
            server.stop(0);
        }
    }
}
