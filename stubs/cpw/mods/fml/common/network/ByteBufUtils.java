// Stand-in for Forge 1.7.10 (FML), written from this mod's callers: strings as an int length and
// UTF-8 bytes; item stacks as a presence flag, item name, count and damage.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

import net.minecraft.item.ItemStack;

public class ByteBufUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(UTF8);
        to.writeInt(bytes.length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        int length = from.readInt();
        String string = from.toString(from.readerIndex(), length, UTF8);
        from.skipBytes(length);
        return string;
    }

    public static void writeItemStack(ByteBuf to, ItemStack stack) {
        to.writeBoolean(stack != null);
        if (stack != null) {
            writeUTF8String(to, stack.itemName);
            to.writeInt(stack.field_77994_a);
            to.writeInt(stack.itemDamage);
        }
    }

    public static ItemStack readItemStack(ByteBuf from) {
        if (!from.readBoolean()) {
            return null;
        }
        String name = readUTF8String(from);
        int size = from.readInt();
        return new ItemStack(name, size, from.readInt());
    }
}
