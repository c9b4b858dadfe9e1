/*
 * Checks that running a SoftInputTask copies its text to the player, leaves the text as it was
 * when given null, and on a close request empties it and marks the input closed.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTaskTest {

    @Test
    public void forwardsTextResetAndClosedState() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        new SoftInputTask(player, false, "hello", 0).a();
        assertEquals("hello", player.inputString);
        assertFalse(player.softInputClosed);

        new SoftInputTask(player, false, null, 0).a();
        assertEquals("hello", player.inputString);

        // With the close flag set, the given text is dropped, not stored.
        new SoftInputTask(player, true, "ignored", 1).a();
        assertEquals("", player.inputString);
        assertTrue(player.softInputClosed);
    }
}
