/*
 * Checks the mod across stops and starts of the game. It covers the defaults and comments written
 * to the config file, the two root commands, the hologram file saved on stop and loaded on start,
 * and how reload and save handle a hand-edited or unreadable hologram file.
 */
package com.welnoza.eisenholo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnoza.eisenholo.api.EisenHoloVirtualApi;
import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.HoloStore;

import cpw.mods.fml.relauncher.Side;

import java.util.Collections;

import org.junit.Test;

public class LifecycleTest extends GameTest {

    @Test
    public void startWritesConfigAnswersCommandsAndStopSaves() throws Exception {
        String cfg = read("config/eisenholo.cfg");
        // Each default is written under its own key on the first start.
        for (String key : new String[] {"width=3.0", "height=0.0", "renderDistance=64.0", "alpha=100",
                "billboard=FULL", "maxHolograms=128", "enabled=true", "maxRenderDistance=128.0",
                "animatedGifs=true", "textDistance=32.0", "textSeeThrough=true"}) {
            assertTrue(key, cfg.contains(key));
        }
        assertTrue(cfg.contains("# Largura padrao"));
        assertTrue(say("/eholo").contains("=== EisenHolo ==="));
        assertTrue(say("/eholoc").contains("=== EisenHolo (cliente) ==="));
        // checkModList accepts a client whose mod list holds only an unrelated mod.
        assertTrue(EisenHoloMod.instance.checkModList(Collections.singletonMap("other", "2.0"), Side.CLIENT));

        game.player.func_70634_a(1, 2, 3);
        say("/eholo create keep http://127.0.0.1:1/a.png");
        game.tick();
        // A virtual text that stop has to clear, along with the client store.
        EisenHoloVirtualApi.createText(0, 0, 0, 0, "x", null, null);
        // The file is deleted before stop, so finding keep afterwards shows that stop writes it.
        file("config/eisenholo/holograms.json").delete();
        game.stop();
        assertEquals(0, HoloClientStore.count());
        assertEquals(0, EisenHoloVirtualApi.count());
        assertNotNull(stored("keep"));

        // The set survives a restart and reaches the player 20 ticks after login.
        game.start();
        // The set reaches the client on the 20th tick after login, not the 19th. The y of 4 is the
        // player's 2 plus 2.
        game.ticks(19);
        assertEquals(0, HoloClientStore.count());
        game.tick();
        assertEquals(4.0, client("keep").y, 0.0);
    }

    @Test
    public void reloadBringsHandEditsToServerAndClient() throws Exception {
        // On reload, the id 'Hand' becomes 'hand' and alpha 300 is clamped to 100.
        write("config/eisenholo/holograms.json", "[{\"id\":\"Hand\",\"url\":\"u\",\"x\":7,\"alpha\":300}]");
        String cfg = read("config/eisenholo.cfg");
        // The file is restored right after reload, yet maxHolograms stays 7 because reload already
        // read the edited value.
        write("config/eisenholo.cfg", cfg.replace("maxHolograms=128", "maxHolograms=7"));
        assertTrue(say("/eholo reload").contains("(1 holograma(s)"));
        write("config/eisenholo.cfg", cfg);
        game.tick();
        assertEquals(7, HoloConfig.maxHolograms);
        assertEquals(100, HoloStore.get("hand").alpha);
        assertEquals(7.0, client("hand").x, 0.0);
        assertEquals(1, HoloClientStore.count());
    }

    @Test
    public void unreadableHologramsFileIsLeftAsItIs() throws Exception {
        // A file that is not JSON loads as an empty set, and neither save nor stop overwrites its
        // text.
        write("config/eisenholo/holograms.json", "[{ not json");
        say("/eholo reload");
        assertEquals(0, HoloStore.count());
        assertTrue(say("/eholo save").contains("NAO foi salvo"));
        game.stop();
        assertEquals("[{ not json", read("config/eisenholo/holograms.json"));
        game.start();
        assertFalse(HoloStore.exists("hand"));
        assertNull(client("hand"));
        file("config/eisenholo/holograms.json").delete();
        say("/eholo reload");
    }
}
