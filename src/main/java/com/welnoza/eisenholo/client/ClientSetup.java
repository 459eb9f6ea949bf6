package com.welnoza.eisenholo.client;

import com.welnoza.eisenholo.client.render.HoloRenderer;

import net.minecraftforge.common.MinecraftForge;

/**
 * Registers the client-only event handlers (server host guard, renderer,
 * client-only commands).
 */
public final class ClientSetup {

    private ClientSetup() {}

    /**
     * Call this once. Each call registers another set of handlers, and every event would then be
     * handled again.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.register(new HoloGuard());
        MinecraftForge.EVENT_BUS.register(new HoloRenderer());
        MinecraftForge.EVENT_BUS.register(new ClientCommands());
    }
}
