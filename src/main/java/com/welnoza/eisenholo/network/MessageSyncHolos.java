/*
 * Sends hologram specs to the client as a flag, a count and then each spec in turn, and the
 * handler hands them to the proxy's applyHolos. With full set, the client replaces its whole set;
 * otherwise each spec is added or overwritten.
 */
package com.welnoza.eisenholo.network;

import com.welnoza.eisenholo.EisenHoloMod;
import com.welnoza.eisenholo.holo.HoloSpec;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageSyncHolos implements IMessage {

    public List<HoloSpec> specs = Collections.emptyList();
    /** true = replace the client set; false = upsert the given specs */
    public boolean full;

    public MessageSyncHolos() {}

    public MessageSyncHolos(HoloSpec single) {
        this.specs = Collections.singletonList(single);
        this.full = false;
    }

    public MessageSyncHolos(List<HoloSpec> specs, boolean full) {
        this.specs = specs;
        this.full = full;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(full);
        buf.writeInt(specs.size());
        for (HoloSpec spec : specs) spec.writeTo(buf);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Fields are read in the same order that toBytes wrote them.
        full = buf.readBoolean();
        int size = buf.readInt();
        // A negative count would make the ArrayList constructor throw, so the capacity is clamped
        // to zero; the loop then reads nothing and leaves an empty list.
        List<HoloSpec> read = new ArrayList<HoloSpec>(Math.max(0, size));
        for (int i = 0; i < size; i++) read.add(HoloSpec.readFrom(buf));
        specs = read;
    }

    public static class Handler implements IMessageHandler<MessageSyncHolos, IMessage> {
        @Override
        public IMessage onMessage(MessageSyncHolos message, MessageContext ctx) {
            EisenHoloMod.proxy.applyHolos(message.specs, message.full);
            return null;
        }
    }
}
