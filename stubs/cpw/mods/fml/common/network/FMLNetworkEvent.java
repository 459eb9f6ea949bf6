// Stand-in for Forge 1.7.10 (FML): the client's connection events.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {

    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {
        /** true for the integrated server (singleplayer or LAN host). */
        public final boolean isLocal;

        public ClientConnectedToServerEvent(boolean isLocal) {
            this.isLocal = isLocal;
        }
    }

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
