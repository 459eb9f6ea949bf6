// Stand-in for Minecraft 1.7.10: whoever runs a command and reads its answers.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    String func_70005_c_();

    void func_145747_a(IChatComponent message);

    /** May this sender use a command that needs the given op level? */
    boolean func_70003_b(int level, String command);
}
