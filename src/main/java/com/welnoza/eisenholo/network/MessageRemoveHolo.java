/*
 * Tells the client to drop one hologram by id, or all of them when the id is ALL; the id crosses
 * the wire as one UTF-8 string, and the handler passes it to the proxy's removeHolo.
 */
package com.welnoza.eisenholo.network;

import com.welnoza.eisenholo.EisenHoloMod;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class MessageRemoveHolo implements IMessage {

    public static final String ALL = "*";

    public String id = "";

    public MessageRemoveHolo() {}

    public MessageRemoveHolo(String id) { this.id = id; }

    @Override
    public void toBytes(ByteBuf buf) {
        // A null id is sent as an empty string, so the receiver never sees null.
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        id = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler implements IMessageHandler<MessageRemoveHolo, IMessage> {
        @Override
        public IMessage onMessage(MessageRemoveHolo message, MessageContext ctx) {
            EisenHoloMod.proxy.removeHolo(message.id);
            return null;
        }
    }
}
