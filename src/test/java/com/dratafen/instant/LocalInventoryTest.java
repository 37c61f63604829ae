/*
 * Checks LocalInventory's list handling and pin(). Adding liked clip "a" twice and removing it
 * once leaves one "a" in both the liked and once-liked lists. Removing an absent custom button
 * leaves "b" alone. The first inventory read back from Parse's local datastore must hold these
 * lists.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;

import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;

public class LocalInventoryTest extends AppCase {

    @Test
    public void likedClipsAreCountedOnceAndSurviveTheLocalDatastore() throws Exception {
        LocalInventory inventory = new LocalInventory();
        inventory.Init();
        inventory.addToLikedClips("a");
        inventory.addToLikedClips("a");
        inventory.removeFromLikedClips("a");
        inventory.addToCustomButtons("b");
        inventory.removeFromCustomButtons("c");
        inventory.pin();

        // Read back from the local datastore, so the lists must have been pinned.
        LocalInventory stored = ParseQuery.getQuery(LocalInventory.class).fromLocalDatastore().getFirst();
        assertEquals(Arrays.asList("a"), stored.getLikedClips());
        assertEquals(Arrays.asList("a"), stored.getOnceLikedClips());
        assertEquals(Arrays.asList("b"), stored.getCustomButtons());
    }
}
