// Stand-in for Minecraft 1.7.10: the server the client joined, with its typed address.
package net.minecraft.client.multiplayer;

public class ServerData {

    public String field_78845_b;

    public ServerData(String address) {
        field_78845_b = address;
    }
}
