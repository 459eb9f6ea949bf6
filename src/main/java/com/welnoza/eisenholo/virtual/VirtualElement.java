package com.welnoza.eisenholo.virtual;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

import net.minecraft.item.ItemStack;

/**
 * Um elemento holográfico virtual: texto, item ou área de clique.
 */
public final class VirtualElement {

    /**
     * Type codes go on the wire as one byte; client and server must agree on them.
     */
    public static final byte TEXT = 0;
    public static final byte ITEM = 1;
    public static final byte TOUCH = 2;

    /** Largura/altura da área acionável. */
    public static final double TOUCH_WIDTH = 0.8;
    public static final double TOUCH_HEIGHT = 0.6;

    /** Meia-aresta da caixa do item usada na coleta. */
    public static final double ITEM_HALF = 0.125;

    public final int id;
    public final byte type;
    public int dimension;
    public double x;
    public double y;
    public double z;

    /** Texto exibido. Só é serializado em TEXT. */
    public String text = "";

    /** Item exibido. Só é serializado em ITEM. */
    public ItemStack item;

    /** Objeto dono do elemento — repassado aos eventos de toque e coleta. */
    public Object owner;

    /** Grupo de visibilidade — null = visível a todos. */
    public Object group;

    public VirtualElement(int id, byte type) {
        this.id = id;
        this.type = type;
    }

    /** Escreve o suficiente para o cliente posicionar e (se texto/item) renderizar. */
    public void writeTo(ByteBuf buf) {
        buf.writeInt(id);
        buf.writeByte(type);
        buf.writeInt(dimension);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        if (type == TEXT) {
            // A null text is sent as empty, so the reader always gets a string.
            ByteBufUtils.writeUTF8String(buf, text == null ? "" : text);
        } else if (type == ITEM) {
            ByteBufUtils.writeItemStack(buf, item);
        }
    }

    /**
     * Mirrors writeTo. A type that is neither TEXT nor ITEM reads no payload.
     */
    public static VirtualElement readFrom(ByteBuf buf) {
        VirtualElement el = new VirtualElement(buf.readInt(), buf.readByte());
        el.dimension = buf.readInt();
        el.x = buf.readDouble();
        el.y = buf.readDouble();
        el.z = buf.readDouble();
        if (el.type == TEXT) {
            el.text = ByteBufUtils.readUTF8String(buf);
        } else if (el.type == ITEM) {
            el.item = ByteBufUtils.readItemStack(buf);
        }
        return el;
    }
}
