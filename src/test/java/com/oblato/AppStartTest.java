package com.oblato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.diggreader.R;
import com.oblato.activities.DrawerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "w1024dp-h768dp")
public class AppStartTest extends LocalServerTestBase {

    @Test
    public void launcherOpensDrawerOnTopStories() throws Exception {
        DrawerActivity drawer = AppStart.launch();
        List<String> titles = AppStart.texts(drawer.getWindow().getDecorView(), R.id.nli_tv_title);
        // news/top ranks by diggs, then by date.
        assertEquals(Arrays.asList("Market opens late", "Bridge reopens", "Rain all week", "Library extends hours"), titles);
        assertTrue(AppStart.texts(drawer.getWindow().getDecorView(), R.id.drawer_list_item_text).size() >= 3);
    }
}
