/*
 * Carries one int, the touched element id, from client to server as four bytes; the handler
 * forwards it to VirtualHoloServer.queueTouch together with a name taken from the sending
 * connection.
 */
package com.welnoza.eisenholo.network;

import com.welnoza.eisenholo.virtual.VirtualHoloServer;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Client &rarr; server: a touch on virtual element {@code id}, queued on the server under the
 * sending player's name.
 */
public class MessageVirtualTouch implements IMessage {

    public int id;

    public MessageVirtualTouch() {}

    public MessageVirtualTouch(int id) {
        this.id = id;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(id);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        id = buf.readInt();
    }

    public static class Handler implements IMessageHandler<MessageVirtualTouch, IMessage> {
        @Override
        public IMessage onMessage(MessageVirtualTouch message, MessageContext ctx) {
            // getServerHandler only applies to messages received on the server, which matches this
            // message's Side.SERVER registration in PacketHandler.
            VirtualHoloServer
                    .queueTouch(ctx.getServerHandler().field_147369_b.func_70005_c_(), message.id);
            return null;
        }
    }
}
