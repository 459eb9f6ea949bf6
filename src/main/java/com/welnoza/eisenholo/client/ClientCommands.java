/*
 * Handles the client-only /eholoc and /eholoclient commands by intercepting outgoing chat.
 * onClientChat matches the prefix, cancels the message and splits the rest into arguments. run
 * picks a subcommand: clear the image cache, list the holograms held in HoloClientStore, or toggle
 * drawing for this session. Any other input prints help, and every reply goes through msg.
 */
package com.welnoza.eisenholo.client;

import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.HoloSpec;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side {@code /eholoc} commands available to any player on their
 * own client, without OP.
 *
 * <p>Not a registered command: it swallows the chat message in
 * {@link ClientChatEvent} and acts locally.
 */
public class ClientCommands {

    @SubscribeEvent
    public void onClientChat(ClientChatEvent event) {
        String message = event.getMessage().trim();
        String lower = message.toLowerCase(Locale.ROOT);

        final String rest;
        // The trailing space in the prefix test keeps "/eholoclient" from matching this branch, so
        // it reaches the next one.
        if (lower.equals("/eholoc") || lower.startsWith("/eholoc ")) {
            // The prefix is cut from the untrimmed-case original so arguments keep their case;
            // only the subcommand is lowercased later.
            rest = message.substring("/eholoc".length());
        } else if (lower.equals("/eholoclient") || lower.startsWith("/eholoclient ")) {
            rest = message.substring("/eholoclient".length());
        } else {
            return;
        }

        event.setCanceled(true); // don't send "/eholoc ..." to the server as normal chat
        // An empty remainder gives zero arguments, which run treats as help; trimming first stops
        // split yielding a leading empty token, e.g. " list" becomes ["list"].
        String[] args = rest.trim().isEmpty() ? new String[0] : rest.trim().split("\\s+");
        run(args);
    }

    private static void run(String[] args) {
        // Unrecognised subcommands fall through every branch to the help text at the end.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("reload") || sub.equals("cache")) {
            int cleared = ImageCache.clearAll(true);
            msg("&a" + cleared + " imagem(ns) descartada(s) do cache (memoria + disco) -- serao baixadas de novo.");
            return;
        }

        if (sub.equals("list")) {
            if (HoloClientStore.count() == 0) {
                msg("&7Este cliente nao recebeu nenhum holograma.");
                return;
            }
            msg("&e" + HoloClientStore.count() + " holograma(s) recebido(s) do servidor:");
            for (HoloSpec spec : HoloClientStore.snapshot()) {
                msg(String.format(Locale.ROOT, "&7 - &f%s &7%.1f %.1f %.1f (%s) [%s]",
                        spec.id, spec.x, spec.y, spec.z, spec.dimension, spec.billboard.name().toLowerCase(Locale.ROOT)));
            }
            return;
        }

        if (sub.equals("on") || sub.equals("off")) {
            HoloConfig.setSessionEnabled(sub.equals("on"));
            // The reply reads the flag back from HoloConfig rather than echoing the argument.
            msg(HoloConfig.clientEnabled()
                    ? "&aHologramas ligados."
                    : "&eHologramas desligados neste cliente.");
            msg("&7(vale so ate sair do jogo; para deixar permanente edite enabled no eisenholo-client.toml)");
            return;
        }

        // Reached for "help", no arguments, or any unknown subcommand.
        msg("&e=== EisenHolo (cliente) ===");
        msg("&f/eholoc reload &7- rebaixa todas as imagens (memoria + disco)");
        msg("&f/eholoc list &7- hologramas que este cliente recebeu");
        msg("&f/eholoc on|off &7- liga/desliga o desenho dos hologramas aqui");
        msg("&7Comandos de admin (servidor): &f/eholo help");
    }

    private static void msg(String text) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g != null) {
            // Ampersands become section signs so the &-prefixed colour codes in messages render as
            // formatting; the null check above skips sending instead of throwing.
            mc.field_71439_g.func_145747_a(new StringTextComponent(text.replace('&', '\u00A7')), Util.field_240973_b_);
        }
    }
}
