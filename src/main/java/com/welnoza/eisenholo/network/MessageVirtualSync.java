/*
 * Serializes a clear flag, a list of virtual ids to delete and a list of elements to upsert, and
 * on receipt hands all three unchanged to the proxy's applyVirtual. The wire order is the flag,
 * then the remove count and ids, then the upsert count and elements.
 */
package com.welnoza.eisenholo.network;

import com.welnoza.eisenholo.EisenHoloMod;
import com.welnoza.eisenholo.virtual.VirtualElement;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Server &rarr; client: update the client-side virtual elements.
 * {@code upserts} are elements to insert/update; {@code removes} are virtual IDs to delete;
 * {@code clear} is passed along to the client store.
 */
public class MessageVirtualSync implements IMessage {

    public boolean clear;
    public List<VirtualElement> upserts;
    public List<Integer> removes;

    /**
     * Leaves both lists null. fromBytes fills them, but toBytes needs them non-null, so outgoing
     * messages come from the three-argument constructor.
     */
    public MessageVirtualSync() {}

    public MessageVirtualSync(boolean clear, List<VirtualElement> upserts, List<Integer> removes) {
        this.clear = clear;
        this.upserts = upserts;
        this.removes = removes;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(clear);
        buf.writeInt(removes.size());
        for (Integer id : removes) buf.writeInt(id.intValue());
        buf.writeInt(upserts.size());
        for (VirtualElement element : upserts) element.writeTo(buf);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        clear = buf.readBoolean();
        int removeCount = buf.readInt();
        // Each count is clamped to zero only for the capacity, so a negative count gives an empty
        // list instead of an exception. For example, a removeCount of -3 gives capacity 0, and the
        // loop reads no ids.
        removes = new ArrayList<Integer>(Math.max(0, removeCount));
        for (int i = 0; i < removeCount; i++) removes.add(Integer.valueOf(buf.readInt()));
        int upsertCount = buf.readInt();
        upserts = new ArrayList<VirtualElement>(Math.max(0, upsertCount));
        for (int i = 0; i < upsertCount; i++) upserts.add(VirtualElement.readFrom(buf));
    }

    public static class Handler implements IMessageHandler<MessageVirtualSync, IMessage> {
        @Override
        public IMessage onMessage(MessageVirtualSync message, MessageContext ctx) {
            EisenHoloMod.proxy.applyVirtual(message.clear, message.upserts, message.removes);
            return null;
        }
    }
}
