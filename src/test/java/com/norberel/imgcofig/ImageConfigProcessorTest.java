/*
 * Tests ImageConfigProcessor against the stub server. The test pulls the config, waits until
 * ImageMapModel.getUrl resolves a cart icon, and checks URLs built from the id, two folders, and
 * the codes. It then clears the singleton to act as a process restart and checks that the URL
 * still resolves from the database and that the next pull sends the stored version. setUp also
 * calls restart(), so each run begins with no cached instance.
 */
package com.norberel.imgcofig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The image config is pulled from the server, kept in SQLite, and turns image ids into URLs. */
@RunWith(RobolectricTestRunner.class)
public class ImageConfigProcessorTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.current;
        restart();
    }


    /** A new process: the next getInstance starts from the database. */
    private static void restart() {
        // Sets the static mInstance field to null through reflection, so the next getInstance call
        // builds a new processor.
        ReflectionHelpers.setStaticField(ImageConfigProcessor.class, "mInstance", null);
    }

    private static String cartIconUrl() {
        // Image id 1000 with 2 as the second argument, for the cart product icon; the result is
        // empty until a config has been loaded.
        return ImageMapModel.getUrl(1000, 2, ImageConfig.IPageType.SHOP_CART,
                ImageConfig.IResourcePosition.CART_PRODUCT_ICON);
    }

    @Test
    public void pulledConfigIsStoredAndGivesImageUrls() {
        final Context app = RuntimeEnvironment.getApplication();
        ImageConfigProcessor.getInstance().pullConfig(app);
        // The pull runs asynchronously; await polls until the URL is no longer empty.
        StubApp.await(() -> !cartIconUrl().isEmpty());

        // 1000 % 99 = 10 and 1000 % 37 = 1 are the folders; business 0, code S, jpg in the cart
        String url = server.baseUrl() + "10/1/1000_2_0_S.jpg";
        // The same folder rule applies to id 81 below: 81 % 99 = 81 and 81 % 37 = 7, giving 81/7/.
        assertEquals(url, cartIconUrl());
        // a category icon is a png of business 2, code M
        assertEquals(server.baseUrl() + "81/7/81_1_2_M.png", ImageMapModel.getUrl(81, 1,
                ImageConfig.IPageType.CATEGORY, ImageConfig.IResourcePosition.CATEGORY_ICON));

        // after a restart the config comes from the database, and the next pull sends the stored version
        restart();
        assertEquals(url, cartIconUrl());
        // The await ends only once a request carries imageVersion 2, the version stored by the
        // first pull.
        ImageConfigProcessor.getInstance().pullConfig(app);
        StubApp.await(() -> server.lastRequest("/mapi/image/relation") != null
                && "2".equals(server.lastRequest("/mapi/image/relation").q("imageVersion")));
    }
}
