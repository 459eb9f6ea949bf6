/*
 * Handles the client-only /eholoc command (alias /eholoclient), which any sender may run. The
 * first argument, lowercased, picks the action. reload reloads the local config and empties the
 * image cache, cache only empties the cache, list prints each hologram this client holds, and on
 * or off flips the in-memory render switch. No argument, or any other word, prints the help lines.
 * Every reply goes through msg, which turns '&' colour codes into section signs.
 */
package com.welnoza.eisenholo.client.command;

import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.client.ImageCache;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.HoloSpec;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

/**
 * /eholoc -- client-side command. Lets any player (no op needed, since it is
 * local-only) reload the local config, clear the image cache so every image
 * is re-fetched from scratch, inspect the holograms this client received, or
 * toggle their rendering on/off.
 */
public class CommandHoloClient extends CommandBase {

    @Override
    public String func_71517_b() {
        return "eholoc";
    }

    @Override
    public List<String> func_71514_a() {
        // Arrays.asList returns a fixed-size list, so callers cannot append further aliases to it.
        return Arrays.asList("eholoclient");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/eholoc <reload|cache|list|on|off>";
    }

    /**
     * Open to everyone: this command only affects the client that runs it,
     * never the server state.
     */
    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments the action becomes "help", which matches no branch and so falls
        // through to the help text below. Locale.ROOT makes "LIST" or "List" map to "list"
        // whatever the default locale is.
        String action = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);

        if (action.equals("reload")) {
            HoloConfig.load();
            // Reload also empties the cache, so every image is fetched again after the config
            // reload. The count returned by clearAll is reported back to the sender.
            int discarded = ImageCache.clearAll(true);
            msg(sender, "&aConfig local recarregada e " + discarded
                    + " imagem(ns) descartada(s) -- serao baixadas de novo.");
            return;
        }

        if (action.equals("cache")) {
            int discarded = ImageCache.clearAll(true);
            msg(sender, "&a" + discarded + " imagem(ns) descartada(s) do cache (memoria + disco).");
            return;
        }

        if (action.equals("list")) {
            if (HoloClientStore.count() == 0) {
                msg(sender, "&7Este cliente nao recebeu nenhum holograma.");
                return;
            }
            msg(sender, "&e" + HoloClientStore.count() + " holograma(s) recebido(s) do servidor:");
            for (HoloSpec s : HoloClientStore.snapshot()) {
                // Locale.ROOT keeps a dot as the decimal separator, and %.1f rounds each
                // coordinate, so x = 12.345 prints as 12.3.
                msg(sender, String.format(Locale.ROOT,
                        "&7 - &f%s &7%.1f %.1f %.1f (dim %d) [%s]",
                        s.id, s.x, s.y, s.z, s.dimension, s.billboard.name().toLowerCase(Locale.ROOT)));
            }
            return;
        }

        if (action.equals("on") || action.equals("off")) {
            boolean enable = action.equals("on");
            // Only the static flag changes and nothing is written to the config file, which the
            // second message tells the player.
            HoloConfig.clientEnabled = enable;
            msg(sender, enable ? "&aHologramas ligados." : "&eHologramas desligados neste cliente.");
            msg(sender, "&7(vale so ate sair do jogo; "
                    + "para deixar permanente edite client.enabled no eisenholo.cfg)");
            return;
        }

        // fallback / unknown sub-command
        msg(sender, "&e=== EisenHolo (cliente) ===");
        msg(sender, "&f/eholoc reload &7- recarrega o eisenholo.cfg local e rebaixa todas as imagens");
        msg(sender, "&f/eholoc cache &7- so limpa o cache de imagens (memoria + disco)");
        msg(sender, "&f/eholoc list &7- hologramas que este cliente recebeu");
        msg(sender, "&f/eholoc on|off &7- liga/desliga o desenho dos hologramas aqui");
        msg(sender, "&7Comandos de admin (servidor): &f/eholo help");
    }

    /**
     * Every '&' in the text is replaced, including any that appear inside hologram ids printed by
     * the list action.
     */
    private static void msg(ICommandSender sender, String text) {
        // Convert '&' color codes to the section sign the chat parser expects.
        sender.func_145747_a(new ChatComponentText(text.replace('&', '\u00a7')));
    }
}
