/*
 * Checks when the client guard lets touch plates work. It allows the integrated server, refuses a
 * remote host not on its lists, and follows connection events posted on the FML bus. The guard's
 * answer decides whether a right click on a plate is consumed.
 */
package com.welnoza.eisenholo.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnoza.eisenholo.GameTest;
import com.welnoza.eisenholo.api.EisenHoloVirtualApi;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.Test;

public class HoloGuardTest extends GameTest {

    private static void post(Event event) {
        FMLCommonHandler.instance().bus().post(event);
    }

    @Test
    public void localIsAuthorizedAndAnUnlistedHostIsRefused() throws Exception {
        assertTrue(HoloGuard.isAuthorized());
        EisenHoloVirtualApi.createTouch(0, 0.5, 5.3, 2.5, "plate", null);
        game.tick();
        Thread.sleep(160);
        // On the integrated server the right click on the plate ahead is consumed.
        assertTrue(MinecraftForge.EVENT_BUS.post(new MouseEvent(1, true)));

        // As a client of a remote server whose host is not on the guard's lists.
        Minecraft mc = game.mc();
        // With no integrated server and a remote address, the connect event leaves the guard
        // refusing, and the click passes through.
        mc.integratedServer = null;
        mc.currentServerData = new ServerData("Play.Example.org:25565");
        post(new FMLNetworkEvent.ClientConnectedToServerEvent(false));
        assertFalse(HoloGuard.isAuthorized());
        Thread.sleep(160);
        assertFalse(MinecraftForge.EVENT_BUS.post(new MouseEvent(1, true)));

        // The connect event with true authorizes at once, but only until the recheck.
        // Authorization still holds on the tick where field_70173_aa % 40 is 39 and is gone one
        // tick later.
        post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        assertTrue(HoloGuard.isAuthorized());
        while (mc.field_71439_g.field_70173_aa % 40 != 39) game.tick();
        assertTrue(HoloGuard.isAuthorized());
        game.tick();
        assertFalse(HoloGuard.isAuthorized());

        post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        // Disconnecting revokes authorization. Restoring the integrated server authorizes again on
        // the next tick.
        post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        assertFalse(HoloGuard.isAuthorized());
        mc.integratedServer = game.server;
        game.tick();
        assertTrue(HoloGuard.isAuthorized());
    }
}
