// Stand-in for Minecraft 1.7.10, written from this mod's callers: finds a command by name or
// alias, checks permission, runs it and shows a CommandException to the sender.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ChatComponentText;

import org.apache.logging.log4j.LogManager;

public class CommandHandler {

    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        if (command.func_71514_a() != null) {
            for (String alias : command.func_71514_a()) {
                commands.put(alias, command);
            }
        }
        return command;
    }

    protected ICommand find(String line) {
        return commands.get(words(line)[0]);
    }

    private static String[] words(String line) {
        return (line.startsWith("/") ? line.substring(1) : line).trim().split("\\s+");
    }

    /** Runs a typed line. @return 1 when the command ran, else 0 */
    public int func_71556_a(ICommandSender sender, String line) {
        // Splits on any whitespace, expands no player selectors and replies with fixed English
        // text, where the game sends translated messages.
        String[] words = words(line);
        ICommand command = commands.get(words[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("\u00a7cUnknown command: /" + words[0]));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("\u00a7cYou may not use /" + words[0]));
            return 0;
        }
        try {
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch (CommandException e) {
            sender.func_145747_a(new ChatComponentText("\u00a7c" + e.getMessage()));
        } catch (RuntimeException e) {
            LogManager.getLogger("Minecraft").error("Command /" + words[0] + " failed", e);
            sender.func_145747_a(new ChatComponentText("\u00a7cAn error occurred in /" + words[0]));
        }
        return 0;
    }
}
