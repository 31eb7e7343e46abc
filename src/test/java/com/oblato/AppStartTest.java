/*
 * Runs the launch path of AppStart on the base class's data and checks the first screen: the top
 * stories' order, the drawer's rows, and a story image that cannot load. serverData adds that
 * image to one story before the server starts.
 */
package com.oblato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.diggreader.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblato.activities.DrawerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "w1024dp-h768dp")
public class AppStartTest extends LocalServerTestBase {

    @Override
    protected String serverData() {
        // The top story has an image that nothing serves: the row shows the loading stub.
        return super.serverData().replace("\"id\": \"a2\",", "\"id\": \"a2\", \"image\": \"http://127.0.0.1:9/a2.jpg\",");
    }

    @Test
    public void launcherOpensDrawerOnTopStories() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        List<String> titles = AppStart.texts(drawer.getWindow().getDecorView(), R.id.nli_tv_title);
        // news/top ranks by diggs, then by date.
        assertEquals(Arrays.asList("Market opens late", "Bridge reopens", "Rain all week", "Library extends hours"), titles);
        // Signed out, the drawer is only checked to hold at least three rows.
        assertTrue(AppStart.texts(drawer.getWindow().getDecorView(), R.id.drawer_list_item_text).size() >= 3);
    }

    @Test
    public void storyRowDisplaysItsImageThroughTheApplicationsImageLoader() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        assertTrue(ImageLoader.getInstance().isInited());
        ImageView image = (ImageView) drawer.findViewById(R.id.nli_wciv_image);
        // The image host never answers, so a drawable here can only come from the loader's stub,
        // which also shows that the loader was set up by the application.
        assertNotNull(image.getDrawable());
    }
}
