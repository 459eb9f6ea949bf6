// Stand-in for Forge 1.7.10 (FML), written from this mod's callers. Both ends live in this JVM:
// a message is encoded with toBytes, a fresh one is decoded with fromBytes and its handler runs.
// Client-bound messages reach only the player this JVM's client plays; sendToServer arrives from
// that player's connection.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class SimpleNetworkWrapper {

    private final String channel;
    private final Map<Class<?>, IMessageHandler<IMessage, IMessage>> handlers =
            new HashMap<Class<?>, IMessageHandler<IMessage, IMessage>>();
    private final Map<Class<?>, Side> sides = new HashMap<Class<?>, Side>();

    public SimpleNetworkWrapper(String channel) {
        this.channel = channel;
    }

    /**
     * The discriminator is ignored here, whereas FML writes it with each packet to identify the
     * message type.
     */
    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        try {
            handlers.put(type, (IMessageHandler<IMessage, IMessage>) handler.newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create handler " + handler, e);
        }
        sides.put(type, side);
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        Minecraft mc = Minecraft.func_71410_x();
        if (player.field_71135_a == null || mc == null || mc.field_71439_g == null
                || !mc.field_71439_g.func_70005_c_().equals(player.func_70005_c_())) {
            return;
        }
        deliver(message, Side.CLIENT, new MessageContext(Side.CLIENT, null));
    }

    public void sendToAll(IMessage message) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            return;
        }
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(server.func_71203_ab().field_72404_b)) {
            sendTo(message, player);
        }
    }

    public void sendToServer(IMessage message) {
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || mc.field_71439_g == null) {
            return;
        }
        EntityPlayerMP sender = server.func_71203_ab().func_152612_a(mc.field_71439_g.func_70005_c_());
        if (sender != null && sender.field_71135_a != null) {
            deliver(message, Side.SERVER, new MessageContext(Side.SERVER, sender.field_71135_a));
        }
    }

    private void deliver(IMessage message, Side side, MessageContext ctx) {
        IMessageHandler<IMessage, IMessage> handler = handlers.get(message.getClass());
        if (handler == null || sides.get(message.getClass()) != side) {
            throw new IllegalStateException(channel + ": no " + side + " handler for " + message.getClass());
        }
        ByteBuf buf = Unpooled.buffer();
        message.toBytes(buf);
        IMessage received;
        try {
            received = message.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        received.fromBytes(buf);
        // The handler runs at once on the caller's thread and its reply is dropped; FML runs
        // handlers on the network thread and sends a non-null reply back to the sender.
        handler.onMessage(received, ctx);
    }
}
