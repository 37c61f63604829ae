package com.dratafen.instant;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalInventoryTest {

    @Test
    public void likedClipsAreCountedOnceAndSurviveTheLocalDatastore() throws Exception {
        ParseObject.registerSubclass(LocalInventory.class);
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .server("http://127.0.0.1:1/parse/").applicationId("test").enableLocalDataStore().build());

        LocalInventory inventory = new LocalInventory();
        inventory.Init();
        inventory.addToLikedClips("a");
        inventory.addToLikedClips("a");
        inventory.removeFromLikedClips("a");
        inventory.addToCustomButtons("b");
        inventory.removeFromCustomButtons("c");
        inventory.pin();

        LocalInventory stored = ParseQuery.getQuery(LocalInventory.class).fromLocalDatastore().getFirst();
        assertEquals(Arrays.asList("a"), stored.getLikedClips());
        assertEquals(Arrays.asList("a"), stored.getOnceLikedClips());
        assertEquals(Arrays.asList("b"), stored.getCustomButtons());
    }
}
