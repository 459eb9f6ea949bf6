/*
 * Creates the mod's single network channel and registers its four message types, three handled on
 * the client and one on the server.
 */
package com.welnoza.eisenholo.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

public class PacketHandler {

    /** Channel name "eisenholo" keeps both sides on the same channel. */
    public static final SimpleNetworkWrapper INSTANCE =
            NetworkRegistry.INSTANCE.newSimpleChannel("eisenholo");

    private static int nextId = 0;

    /**
     * Discriminators come from nextId in call order, 0 to 3, so both sides must register the same
     * messages in the same order.
     */
    public static void registerMessages() {
        INSTANCE.registerMessage(MessageSyncHolos.Handler.class, MessageSyncHolos.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(MessageRemoveHolo.Handler.class, MessageRemoveHolo.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(MessageVirtualSync.Handler.class, MessageVirtualSync.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(MessageVirtualTouch.Handler.class, MessageVirtualTouch.class, nextId++, Side.SERVER);
    }
}
