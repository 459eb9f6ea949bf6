/*
 * Uses the virtual element API as its caller would: texts, items and touch plates are made on the
 * server and appear in VirtualClientStore after a tick. The static listener hides groups named in
 * hidden, records touches and pickups as owner:nick, and removes an item on pickup when
 * takeOnPickup maps its owner. Every id passed through made is removed in clean. place resets the
 * position and the fields the click and pickup tests rely on.
 */
package com.welnoza.eisenholo.virtual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnoza.eisenholo.GameTest;
import com.welnoza.eisenholo.api.EisenHoloVirtualApi;
import com.welnoza.eisenholo.api.VirtualHoloListener;
import com.welnoza.eisenholo.virtual.VirtualElement;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test is the API's caller, as other server code would be, with a listener of its own. */
public class VirtualTest extends GameTest {

    /**
     * Groups the listener hides from every player.
     */
    static final Set<Object> hidden = new HashSet<Object>();
    static final List<String> touches = new ArrayList<String>();
    static final List<String> pickups = new ArrayList<String>();
    /** Owner -> element, for items the listener takes away once picked up. */
    static final Map<Object, Integer> takeOnPickup = new HashMap<Object, Integer>();
    /**
     * Ids to remove after each test.
     */
    static final List<Integer> created = new ArrayList<Integer>();

    static final VirtualHoloListener LISTENER = new VirtualHoloListener() {
        public boolean canSee(Object group, String nick) {
            return !hidden.contains(group);
        }

        public void onTouch(Object owner, String nick) {
            touches.add(owner + ":" + nick);
        }

        public void onPickup(Object owner, String nick) {
            pickups.add(owner + ":" + nick);
            // Removing the element inside onPickup is how an item is taken: it is gone before the
            // next tick.
            if (takeOnPickup.containsKey(owner)) EisenHoloVirtualApi.remove(takeOnPickup.get(owner));
        }
    };

    /** Public, as a Bukkit-style world wrapper would be. */
    public static class Handle {
        /**
         * dimensionOf reads the World from getHandle, so this wrapper resolves to dimension 1.
         */
        public World getHandle() {
            return new World(1);
        }
    }

    @Before
    public void place() {
        EisenHoloVirtualApi.setListener(LISTENER);
        // The client player's field_70177_z and field_70125_A are zeroed. The touch test shows
        // that 180 in field_70177_z turns the player away from the plate.
        game.player.func_70634_a(0.5, 4, 0.5);
        game.mc().field_71439_g.field_70177_z = 0;
        game.mc().field_71439_g.field_70125_A = 0;
        game.tick();
    }

    @After
    public void clean() {
        for (Integer id : created) EisenHoloVirtualApi.remove(id);
        created.clear();
        hidden.clear();
        touches.clear();
        pickups.clear();
        takeOnPickup.clear();
        game.tick();
    }

    private static int made(int id) {
        created.add(id);
        return id;
    }

    private static Set<Integer> clientIds() {
        // Ids from all three client lists are merged into a TreeSet, so comparisons ignore order
        // and kind.
        Set<Integer> ids = new TreeSet<Integer>();
        for (List<VirtualClientStore.Entry> list : Arrays.asList(VirtualClientStore.TEXTS, VirtualClientStore.ITEMS,
                VirtualClientStore.TOUCHES)) {
            for (VirtualClientStore.Entry entry : list) ids.add(entry.element.id);
        }
        return ids;
    }

    private static VirtualElement clientElement(int id) {
        for (List<VirtualClientStore.Entry> list : Arrays.asList(VirtualClientStore.TEXTS, VirtualClientStore.ITEMS,
                VirtualClientStore.TOUCHES)) {
            for (VirtualClientStore.Entry entry : list) if (entry.element.id == id) return entry.element;
        }
        return null;
    }

    private static Set<Integer> set(int... ids) {
        Set<Integer> set = new TreeSet<Integer>();
        for (int id : ids) set.add(id);
        return set;
    }

    @Test
    public void apiChangesReachTheClient() {
        assertEquals(1, EisenHoloVirtualApi.apiVersion());
        ItemStack apples = new ItemStack("apple", 64, 0);
        // A null text arrives at the client as an empty string.
        int text = made(EisenHoloVirtualApi.createText(0, 1, 2, 3, null, "o", null));
        int item = made(EisenHoloVirtualApi.createItem(0, 1, 2, 3, apples, "o", null));
        int touch = made(EisenHoloVirtualApi.createTouch(0, 1, 2, 3, "o", null));
        assertEquals(3, new HashSet<Integer>(created).size());
        assertEquals(3, EisenHoloVirtualApi.count());
        // The caller's stack of 64 is left untouched, while the client sees a count of 1.
        assertEquals(64, apples.field_77994_a);
        game.tick();
        assertEquals(set(text, item, touch), clientIds());
        assertEquals("", clientElement(text).text);
        assertEquals("1xapple@0", clientElement(item).item.toString());

        // The edits and the removal made between ticks all arrive on the next tick.
        EisenHoloVirtualApi.setText(text, "ola");
        EisenHoloVirtualApi.move(text, 4, 5, 6);
        EisenHoloVirtualApi.setItem(item, new ItemStack("stone", 5, 2));
        EisenHoloVirtualApi.remove(touch);
        game.tick();
        assertEquals("ola", clientElement(text).text);
        assertEquals(6.0, clientElement(text).z, 0.0);
        assertEquals("1xstone@2", clientElement(item).item.toString());
        assertEquals(set(text, item), clientIds());
        assertEquals(2, EisenHoloVirtualApi.count());
    }

    @Test
    public void dimensionOfTakesIntegersWorldsAndHandles() {
        assertEquals(7, EisenHoloVirtualApi.dimensionOf(7));
        assertEquals(-1, EisenHoloVirtualApi.dimensionOf(new World(-1)));
        assertEquals(1, EisenHoloVirtualApi.dimensionOf(new Handle()));
        // A string or null is not a dimension source and throws IllegalArgumentException.
        for (Object wrong : new Object[] {"world", null}) {
            try {
                EisenHoloVirtualApi.dimensionOf(wrong);
                fail(String.valueOf(wrong));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void eachPlayerGetsWhatItMaySee() {
        Object groupA = new Object();
        // With no listener every group is visible, so hidden does not affect the first sync. The
        // nether text is not sent to a player in dimension 0.
        EisenHoloVirtualApi.setListener(null);
        int plain = made(EisenHoloVirtualApi.createText(0, 0, 5, 0, "a", "o", null));
        int grouped = made(EisenHoloVirtualApi.createText(0, 0, 5, 0, "b", "o", groupA));
        int nether = made(EisenHoloVirtualApi.createText(-1, 0, 5, 0, "c", "o", null));
        hidden.add(groupA);
        game.tick();
        assertEquals(set(plain, grouped), clientIds());

        EisenHoloVirtualApi.setListener(LISTENER);
        // refreshVisibility rechecks the named player, and PLAYER matches Player despite the case
        // difference.
        EisenHoloVirtualApi.refreshVisibility(groupA, "PLAYER");
        game.tick();
        assertEquals(set(plain), clientIds());
        hidden.clear();
        // Refreshing another nick leaves this player's view unchanged even though the group is no
        // longer hidden. A null nick then rechecks everyone.
        EisenHoloVirtualApi.refreshVisibility(groupA, "someone else");
        game.tick();
        assertEquals(set(plain), clientIds());
        EisenHoloVirtualApi.refreshVisibility(groupA, null);
        game.tick();
        assertEquals(set(plain, grouped), clientIds());

        // Changing dimension replaces the client's set with that dimension's elements.
        game.player.field_71093_bK = -1;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(game.player));
        game.tick();
        assertEquals(set(nether), clientIds());
        game.player.field_71093_bK = 0;
        game.tick();

        // Logging out forgets what the client knew: the next sync is a full one.
        VirtualClientStore.clear();
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(game.player));
        game.tick();
        assertEquals(set(plain, grouped), clientIds());
    }

    @Test
    public void manyElementsArriveComplete() {
        // All 600 texts arrive in one tick.
        for (int i = 0; i < 600; i++) made(EisenHoloVirtualApi.createText(0, i, 5, 0, "t" + i, "o", null));
        game.tick();
        assertEquals(600, VirtualClientStore.count());
        VirtualClientStore.clear();
        // A trip through dimension 1 and back resends all 600 to the emptied client.
        game.player.field_71093_bK = 1;
        game.tick();
        game.player.field_71093_bK = 0;
        game.tick();
        assertEquals(600, VirtualClientStore.count());
    }

    /** A right click as the game posts it; true when it was consumed. */
    private static boolean click() throws InterruptedException {
        // Pauses 160 ms before each click. In the touch test, a press right after a click is
        // consumed but adds no touch.
        Thread.sleep(160);
        return MinecraftForge.EVENT_BUS.post(new MouseEvent(1, true));
    }

    @Test
    public void touchReachesTheListener() throws Exception {
        Object groupB = new Object();
        // The plate at 0.5, 5.3, 2.5 lies straight ahead of the player set by place.
        made(EisenHoloVirtualApi.createTouch(0, 0.5, 5.3, 2.5, "plate", groupB));
        game.tick();
        // A left button and a button release are not consumed; only a right press is.
        assertFalse(MinecraftForge.EVENT_BUS.post(new MouseEvent(0, true)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new MouseEvent(1, false)));
        assertTrue(click());
        assertTrue(MinecraftForge.EVENT_BUS.post(new MouseEvent(1, true)));
        game.tick();
        assertEquals(Arrays.asList("plate:Player"), touches);
        touches.clear();

        // The click passes through when the player is turned around, or when a block hit lies
        // nearer than the plate (z 1.5 against 2.5).
        game.mc().field_71439_g.field_70177_z = 180;
        assertFalse(click());
        game.mc().field_71439_g.field_70177_z = 0;
        game.mc().field_71476_x = new MovingObjectPosition(MovingObjectPosition.MovingObjectType.BLOCK, new Vec3(0.5, 5.6, 1.5));
        assertFalse(click());
        game.mc().field_71476_x = null;

        // The server checks the player as it stands on its tick.
        assertTrue(click());
        game.player.func_70634_a(0.5, 4, -6);
        game.tick();
        game.player.func_70634_a(0.5, 4, 0.5);
        game.tick();
        assertTrue(click());
        game.player.field_71093_bK = 1;
        game.tick();
        game.player.field_71093_bK = 0;
        game.tick();
        assertTrue(click());
        hidden.add(groupB);
        game.tick();
        hidden.clear();
        assertTrue(click());
        EisenHoloVirtualApi.setListener(null);
        game.tick();
        assertEquals(new ArrayList<String>(), touches);
    }

    @Test
    public void pickupByALivePlayerInReach() {
        // far is 3 blocks away on x and nether is in dimension -1, so neither is ever picked up.
        made(EisenHoloVirtualApi.createItem(0, 3.5, 4, 0.5, new ItemStack("far", 1, 0), "far", null));
        made(EisenHoloVirtualApi.createItem(-1, 0.5, 4, 0.5, new ItemStack("nether", 1, 0), "nether", null));
        takeOnPickup.put("a", made(EisenHoloVirtualApi.createItem(0, 1.7, 6.3, 0.5, new ItemStack("a", 1, 0), "a", null)));
        takeOnPickup.put("b", made(EisenHoloVirtualApi.createItem(0, 0.5, 3.4, -0.8, new ItemStack("b", 1, 0), "b", null)));
        game.tick();
        // Here one pickup is reported per tick: a on the first tick and b on the second, each
        // removed by the listener.
        assertEquals(Arrays.asList("a:Player"), pickups);
        game.tick();
        assertEquals(Arrays.asList("a:Player", "b:Player"), pickups);

        pickups.clear();
        // c is not in takeOnPickup, so it stays and is picked up again on every tick the player
        // qualifies.
        int stay = made(EisenHoloVirtualApi.createItem(0, 0.5, 4, 0.5, new ItemStack("c", 1, 0), "c", null));
        // Neither a player with field_70128_L set nor one with health 0 picks anything up.
        game.player.field_70128_L = true;
        game.tick();
        game.player.field_70128_L = false;
        game.player.health = 0;
        game.tick();
        game.player.health = 20;
        assertEquals(new ArrayList<String>(), pickups);
        game.tick();
        game.tick();
        assertEquals(Arrays.asList("c:Player", "c:Player"), pickups);
        EisenHoloVirtualApi.remove(stay);

        // Two players on one item in the same tick: only the first takes it.
        EntityPlayerMP other = new EntityPlayerMP(new World(0), "Other");
        other.func_70107_b(0.5, 4, 0.5);
        game.server.func_71203_ab().field_72404_b.add(other);
        pickups.clear();
        takeOnPickup.put("d", made(EisenHoloVirtualApi.createItem(0, 0.5, 4, 0.5, new ItemStack("d", 1, 0), "d", null)));
        game.tick();
        game.server.func_71203_ab().field_72404_b.remove(other);
        // The listener removes d on the first pickup, so only Player is reported.
        assertEquals(Arrays.asList("d:Player"), pickups);
    }
}
