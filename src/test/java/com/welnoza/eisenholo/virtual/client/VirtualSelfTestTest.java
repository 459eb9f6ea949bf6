/*
 * Starts a game with the eisenholo.selftest property set and lets the built-in script run to its
 * end, which stops the game. The test ticks until then and checks the tick count, where the player
 * ended, the single touch the listener saw on the plate placed for the script, and the
 * unknown-command replies in chat.
 */
package com.welnoza.eisenholo.virtual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoza.eisenholo.api.EisenHoloVirtualApi;
import com.welnoza.eisenholo.api.VirtualHoloListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Game;

public class VirtualSelfTestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scriptRunsToItsEndAndClosesTheGame() throws Exception {
        System.setProperty("eisenholo.selftest", "");
        Game game = new Game(folder.getRoot());
        game.start();
        final List<String> touches = new ArrayList<String>();
        // Every group is visible, and each touch is recorded as owner:nick.
        EisenHoloVirtualApi.setListener(new VirtualHoloListener() {
            public boolean canSee(Object group, String nick) {
                return true;
            }

            public void onTouch(Object owner, String nick) {
                touches.add(owner + ":" + nick);
            }

            public void onPickup(Object owner, String nick) {
            }
        });
        // The plate the script clicks, in front of where it teleports the player.
        EisenHoloVirtualApi.createTouch(0, 0.5, 5.6, -2, "plate", null);

        // The 400-tick bound makes a script that never stops fail the test. The script is expected
        // to stop the game at exactly 300 ticks.
        int ticks = 0;
        while (game.mc().running && ticks < 400) {
            game.tick();
            ticks++;
        }
        assertEquals(300, ticks);
        assertEquals(-5.0, game.player.field_70161_v, 0.0);
        assertEquals(Arrays.asList("plate:Player"), touches);
        List<String> chat = game.mc().field_71439_g.received;
        for (String command : new String[] {"/hd", "/holotest", "/holotestdel", "/holoclick"}) {
            assertTrue(command, chat.contains("Unknown command: " + command));
        }
        game.stop();
    }
}
