package com.welnoza.eisenholo.server;

import com.welnoza.eisenholo.holo.HoloStore;
import com.welnoza.eisenholo.virtual.VirtualHoloServer;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Drives world-hologram synchronization:
 * <ul>
 *   <li>ticks pending syncs so a freshly-joined client gets the whole set after a short delay;</li>
 *   <li>requests a full virtual sync when a player changes dimension;</li>
 *   <li>forgets the leaving player's virtual state.</li>
 * </ul>
 */
public class ServerEventHandler {

    /** One second at 20 TPS before the login sync. */
    private static final int DELAY_TICKS = 20;

    /**
     * Entries keep login order; the whole queue is scanned each tick, and each entry is checked on
     * its own.
     */
    private final Queue<Pending> pending = new LinkedList<Pending>();
    private int tick;

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            // The due tick is counted from the current counter, e.g. a login at tick 100 syncs
            // when tick reaches 120.
            pending.add(new Pending((EntityPlayerMP) event.player, tick + DELAY_TICKS));
        }
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            VirtualHoloServer.requestFullSync((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            VirtualHoloServer.forget((EntityPlayerMP) event.player); // evict their virtual state
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires for START and END; only END counts, so the counter moves once per
        // server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tick++;
        // Virtual state is ticked every server tick, even when no login sync is waiting.
        VirtualHoloServer.tick();
        if (pending.isEmpty()) {
            return;
        }
        // An explicit iterator lets due entries be removed during the scan without a
        // ConcurrentModificationException.
        Iterator<Pending> it = pending.iterator();
        while (it.hasNext()) {
            Pending entry = it.next();
            if (tick < entry.dueTick) {
                continue;
            }
            // The entry is dropped before the connection check, so a player who left is never
            // retried.
            it.remove();
            if (entry.player.field_71135_a != null) { // still connected
                // The hologram set is sent first, and only then is a full virtual sync requested.
                HoloStore.syncTo(entry.player);
                VirtualHoloServer.requestFullSync(entry.player);
            }
        }
    }

    private static final class Pending {

        final EntityPlayerMP player;
        final int dueTick;

        Pending(EntityPlayerMP player, int dueTick) {
            this.player = player;
            this.dueTick = dueTick;
        }
    }
}
