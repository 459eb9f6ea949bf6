// Stand-in for Minecraft 1.7.10: a stack of items. It names its item where the game holds an Item.
package net.minecraft.item;

public class ItemStack {

    public final String itemName;
    public int field_77994_a;
    public final int itemDamage;

    public ItemStack(String itemName, int stackSize, int itemDamage) {
        this.itemName = itemName;
        this.field_77994_a = stackSize;
        this.itemDamage = itemDamage;
    }

    public ItemStack func_77946_l() {
        return new ItemStack(itemName, field_77994_a, itemDamage);
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + itemName + "@" + itemDamage;
    }
}
