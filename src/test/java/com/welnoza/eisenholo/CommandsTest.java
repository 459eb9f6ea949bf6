/*
 * Drives the hologram commands through the running game as a player would type them. It then
 * checks up to three views of the result: the chat reply, the copy written to holograms.json
 * (stored) and the copy the client holds (client). The game starts once for the whole class, so
 * emptySet clears the set and resets the player before each test. Only run ticks after the
 * command, so checks on client(...) follow run rather than say.
 */
package com.welnoza.eisenholo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.client.ImageCache;
import com.welnoza.eisenholo.command.CommandEisenHolo;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.BillboardMode;
import com.welnoza.eisenholo.holo.HoloSpec;
import com.welnoza.eisenholo.holo.HoloStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.IChatComponent;

import org.junit.Before;
import org.junit.Test;

public class CommandsTest extends GameTest {

    /**
     * Each test starts with no holograms and the player in dimension 0 at 10.5, 64, -3.25. The
     * tick lets the removal reach the client before the test's own commands.
     */
    @Before
    public void emptySet() {
        say("/eholo removeall");
        game.player.field_71093_bK = 0;
        game.player.func_70634_a(10.5, 64, -3.25);
        game.tick();
    }

    /** Runs a command and a tick; returns the chat. */
    private static String run(String line) {
        String out = say(line);
        // The client store only reflects a command after this tick.
        game.tick();
        return out;
    }

    @Test
    public void createPlacesAtThePlayerWithTheDefaults() throws Exception {
        // The id is lowercased, and the hologram is placed 2 blocks above the player: y 64 + 2 =
        // 66, with x and z unchanged.
        assertTrue(run("/hologram create Painel http://h/a.png").contains("Holograma 'painel' criado em 10.50 66.00 -3.25 (dim 0)"));
        HoloSpec spec = stored("painel");
        // With no width given, the defaults apply: width 3.0, FULL billboard, alpha 100 and range
        // 64. These are the same values the config file starts with.
        assertEquals(3.0f, spec.width, 0f);
        assertEquals(BillboardMode.FULL, spec.billboard);
        assertEquals(100, spec.alpha);
        assertEquals(64.0, spec.renderDistance, 0.0);
        assertEquals(66.0, client("painel").y, 0.0);
        // The /eisenholo alias accepts a decimal comma, so 2,5 becomes 2.5.
        run("/eisenholo create wide http://h/b.png 2,5");
        assertEquals(2.5f, client("wide").width, 0f);
        assertTrue(run("/eholoc list").contains("2 holograma(s) recebido(s)"));
    }

    @Test
    public void createRefusals() {
        final List<String> console = new ArrayList<String>();
        // This sender has no player behind it and collects its replies in console. Its
        // func_70003_b answers true for every level and command.
        ICommandSender server = new ICommandSender() {
            public String func_70005_c_() { return "Server"; }
            public void func_145747_a(IChatComponent message) { console.add(message.func_150260_c()); }
            public boolean func_70003_b(int level, String command) { return true; }
        };
        game.server.commands.func_71556_a(server, "/eholo create a http://h/a.png");
        assertTrue(console.get(0).contains("precisa ser usado por um jogador"));
        assertTrue(say("/eholo create *  http://h/a.png").contains("Id invalido"));
        assertTrue(say("/eholo create a").contains("/eholo create <id> <url> [largura]"));
        say("/eholo create a http://h/a.png");
        // Ids compare without case, so 'A' collides with the existing 'a'.
        assertTrue(say("/eholo create A http://h/b.png").contains("Ja existe um holograma com id 'a'"));
        int max = HoloConfig.maxHolograms;
        // maxHolograms is static and read by later tests, so the finally block restores it even if
        // the assertion fails.
        HoloConfig.maxHolograms = 1;
        try {
            assertTrue(say("/eholo create b http://h/b.png").contains("Limite de 1 hologramas"));
        } finally {
            HoloConfig.maxHolograms = max;
        }
        // Only 'a' was stored, because each refused create left the count unchanged.
        assertEquals(1, HoloStore.count());
    }

    @Test
    public void listAndInfo() {
        run("/eholo create p http://h/a.png");
        // A list line holds the id, the coordinates to two decimals, the dimension, the billboard
        // mode in lower case and the URL.
        assertTrue(say("/eholo list").contains(" - p 10.50 66.00 -3.25 (dim 0) [full] http://h/a.png"));
        String info = say("/eholo info p");
        assertTrue(info.contains("url: http://h/a.png"));
        assertTrue(info.contains("tamanho: 3.0 x auto blocos"));
        assertTrue(say("/eholo removeall").contains("1 holograma(s) removido(s)"));
        assertTrue(say("/eholo list").contains("Nenhum holograma"));
    }

    @Test
    public void placement() throws Exception {
        run("/eholo create p http://h/a.png");
        game.player.func_70634_a(1, 2, 3);
        // With the player at y 2, AQUI is expected to act as here: 2 + 2 = 4.
        run("/eholo move p AQUI");
        assertEquals(4.0, client("p").y, 0.0);
        // The absolute move sets 2.5, 70, -1 in dimension -1. The nudge then adds 1, -1, 0.5,
        // giving 3.5, 69, -0.5.
        run("/eholo move p 2,5 70 -1 -1");
        run("/eholo nudge p 1 -1 0,5");
        HoloSpec spec = stored("p");
        assertEquals(3.5, spec.x, 0.0);
        assertEquals(69.0, spec.y, 0.0);
        assertEquals(-0.5, spec.z, 0.0);
        assertEquals(-1, client("p").dimension);
        assertTrue(say("/eholo tp p").contains("O holograma esta na dimensao -1 e voce esta na 0"));
        run("/eholo move p 5 6 7 0");
        say("/eholo tp p");
        assertEquals(7.0, game.player.field_70161_v, 0.0);
        // The player stands 10 blocks along +x from the hologram at 5, 6, 7, lowered by the 1.62
        // eye height so the eyes are level with it. face therefore fixes yaw 90 and pitch 0.
        game.player.func_70634_a(15, 6 - 1.62, 7);
        run("/eholo face p");
        assertEquals(BillboardMode.FIXED, client("p").billboard);
        assertEquals(90f, client("p").yaw, 0.001f);
        assertEquals(0f, client("p").pitch, 0.001f);
        // Yaw 190 is brought into range as 190 - 360 = -170, and pitch 100 is clamped to 90.
        run("/eholo rotate p 190 100");
        assertEquals(-170f, stored("p").yaw, 0f);
        assertEquals(90f, client("p").pitch, 0f);
    }

    @Test
    public void looks() throws Exception {
        run("/eholo create p http://h/a.png");
        run("/eholo url p http://h/b.gif");
        // 1,5 becomes height 1.5, and the later auto sets the height back to 0.
        run("/eholo size p 2 1,5");
        assertEquals(1.5f, client("p").height, 0f);
        run("/eholo size p 4 auto");
        // vertical selects YAW. The unknown mode name gets an error and leaves YAW in place.
        run("/eholo billboard p vertical");
        assertTrue(say("/eholo billboard p sideways").contains("Modo invalido"));
        // Alpha 150 is clamped to 100. The later 55.9 is cut to 55, not rounded.
        run("/eholo alpha p 150");
        assertEquals(100, client("p").alpha);
        run("/eholo alpha p 55.9");
        run("/eholo range p 1000");
        // With no argument, toggle flips visibility. An argument it does not know, such as talvez,
        // leaves the hologram off, and on turns it back on.
        run("/eholo toggle p");
        assertFalse(client("p").visible);
        run("/eholo toggle p talvez");
        assertFalse(client("p").visible);
        run("/eholo toggle p on");
        run("/eholo sides p single");
        HoloSpec spec = stored("p");
        assertEquals("http://h/b.gif", spec.url);
        assertEquals(4f, spec.width, 0f);
        assertEquals(0f, spec.height, 0f);
        assertEquals(BillboardMode.YAW, spec.billboard);
        assertEquals(55, spec.alpha);
        assertEquals(512.0, spec.renderDistance, 0.0);
        assertTrue(spec.visible);
        assertFalse(client("p").doubleSided);
        run("/eholo sides p dupla");
        assertTrue(client("p").doubleSided);
    }

    @Test
    public void removeReachesTheClient() throws Exception {
        run("/eholo create a http://h/a.png");
        run("/eholo create b http://h/b.png");
        // Removal ignores case and reaches the client on the same tick.
        assertTrue(run("/eholo remove A").contains("Holograma 'a' removido"));
        assertNull(client("a"));
        assertNull(stored("a"));
        run("/eholo removeall");
        assertEquals(0, HoloClientStore.count());
        // After removeall the file holds an empty JSON array rather than being deleted.
        assertEquals("[]", read("config/eisenholo/holograms.json").trim());
    }

    @Test
    public void helpAndErrors() {
        assertTrue(say("/eholo help").contains("/eholo move <id> here"));
        assertTrue(say("/eholo info").contains("/eholo info <id> ..."));
        assertTrue(say("/eholo info nada").contains("Nao existe holograma com id 'nada'"));
        run("/eholo create p http://h/a.png");
        assertTrue(say("/eholo explode p").contains("Subcomando desconhecido 'explode'"));
        assertTrue(say("/eholo alpha p muito").contains("'muito' nao e um numero"));
        assertTrue(say("/eholo size p").contains("/eholo size <id> <largura> [altura|auto]"));
    }

    @Test
    public void tabCompletion() {
        run("/eholo create painel http://h/a.png");
        CommandEisenHolo command = new CommandEisenHolo();
        // Subcommands are completed by prefix, in the command's own order.
        assertEquals(Arrays.asList("remove", "removeall", "rotate", "range", "reload"), command.func_71516_a(game.player, new String[] {"r"}));
        // The second word completes existing ids, but the id argument of create gets no completion
        // (null).
        assertEquals(Arrays.asList("painel"), command.func_71516_a(game.player, new String[] {"size", "p"}));
        assertNull(command.func_71516_a(game.player, new String[] {"create", "p"}));
        assertEquals(Arrays.asList("full", "fixed"), command.func_71516_a(game.player, new String[] {"billboard", "painel", "f"}));
        assertEquals(Arrays.asList("single"), command.func_71516_a(game.player, new String[] {"sides", "painel", "s"}));
        assertEquals(Arrays.asList("here"), command.func_71516_a(game.player, new String[] {"move", "painel", ""}));
    }

    @Test
    public void clientCommand() throws Exception {
        assertTrue(say("/eholoc list").contains("Este cliente nao recebeu nenhum holograma"));
        // off and on switch HoloConfig.clientEnabled, and /eholoclient answers like /eholoc.
        say("/eholoc off");
        assertFalse(HoloConfig.clientEnabled);
        assertTrue(say("/eholoclient on").contains("Hologramas ligados."));
        assertTrue(HoloConfig.clientEnabled);
        assertTrue(say("/eholoc what").contains("/eholoc cache"));
        // This creates one cache entry, which the cache subcommand reports discarding.
        ImageCache.getOrCreate("http://127.0.0.1:1/a.png");
        assertTrue(say("/eholoc cache").contains("1 imagem(ns) descartada(s)"));
        ImageCache.getOrCreate("http://127.0.0.1:1/a.png");
        String cfg = read("config/eisenholo.cfg");
        // Turning animatedGifs off in the file shows that reload rereads the local config and also
        // drops the one cached image. The file is restored afterwards because the class shares it.
        write("config/eisenholo.cfg", cfg.replace("animatedGifs=true", "animatedGifs=false"));
        assertTrue(say("/eholoc reload").contains("Config local recarregada e 1 imagem(ns)"));
        assertFalse(HoloConfig.clientAnimatedGifs);
        write("config/eisenholo.cfg", cfg);
    }
}
