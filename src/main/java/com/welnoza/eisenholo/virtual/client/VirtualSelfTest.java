package com.welnoza.eisenholo.virtual.client;

import com.welnoza.eisenholo.virtual.VirtualElement;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ScreenShotHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EisenHolo - teste in-game dos elementos virtuais (só ativo com -Deisenholo.selftest).
 *
 * Ao entrar no mundo, segue um roteiro por ticks:
 *   1. Teleporta o player e aponta a câmara.
 *   2. Escreve no log os elementos atuais e tira uma screenshot.
 *   3. Envia os comandos de teste, volta a registar e tira outra screenshot.
 *   4. Remove os hologramas de teste, regista e tira a terceira screenshot.
 *   5. Testa o clique de frente e de costas (log).
 *   6. Fecha o jogo.
 *
 * As screenshots vão para a pasta screenshots/ do .minecraft.
 */
public class VirtualSelfTest
{
    private static final Logger LOG = LogManager.getLogger("EisenHolo-SelfTest");

    private int ticks;

    public static boolean enabled()
    {
        // Only the property's presence is checked. Any value enables the test.
        return System.getProperty("eisenholo.selftest") != null;
    }

    @SubscribeEvent
    public void onTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        // Ticks count only once a player and world exist, so the script starts on joining a world.
        if (mc.field_71439_g == null || mc.field_71441_e == null) return;

        ticks++;
        // At 20 ticks per second, 40 ticks is about 2 s. Each step fires on one exact count and
        // runs once, since ticks only grows.
        switch (ticks)
        {
            case 40: // ~2s: teleport in front of the hologram
                // The teleport is sent as a chat command, so it needs the server to allow /tp for
                // this player.
                mc.field_71439_g.func_71165_d("/tp " + mc.field_71439_g.func_70005_c_() + " 0.5 4 -5");
                break;

            case 80: // Face the hologram
                mc.field_71439_g.field_70177_z = 0f;
                mc.field_71439_g.field_70125_A = -10f;
                // The HUD must be visible, because renderTexts is skipped while hideGUI is set.
                mc.field_71474_y.field_74319_N = false; // show HUD
                break;

            case 120: // ~6s: first screenshot, then the test commands
                dump("antes");
                shot(mc, "selftest_1.png");
                // Elements appear only after the server answers, hence the 60-tick gap before the
                // next dump.
                mc.field_71439_g.func_71165_d("/hd setline rankdmg 2 &cFulano &fcom &e12345");
                mc.field_71439_g.func_71165_d("/holotest");
                break;

            case 180: // ~9s: second screenshot, then remove the test holograms
                // Yaw and pitch are set again so the second screenshot matches the first view.
                mc.field_71439_g.field_70177_z = 0f;
                mc.field_71439_g.field_70125_A = -10f;
                dump("depois");
                shot(mc, "selftest_2.png");
                mc.field_71439_g.func_71165_d("/holotestdel");
                mc.field_71439_g.func_71165_d("/hd delete teste");
                break;

            case 230:
                dump("apos remover");
                shot(mc, "selftest_3.png");
                mc.field_71439_g.func_71165_d("/holoclick");
                break;

            case 260: // Click facing the hologram: the plate must be hit
                mc.field_71439_g.field_70177_z = 0f;
                mc.field_71439_g.field_70125_A = -8f;
                break;

            case 270:
                // tryTouch is called directly, bypassing MouseEvent. On a hit it still sends
                // MessageVirtualTouch, subject to the cooldown.
                LOG.info("clique no holograma: acertou={}", VirtualRenderer.tryTouch(mc));
                break;

            case 275: // Back turned: the click must not hit
                // Yaw 180 faces directly away from the hologram.
                mc.field_71439_g.field_70177_z = 180f;
                break;

            case 280:
                LOG.info("clique olhando para tras: acertou={} (esperado false)", VirtualRenderer.tryTouch(mc));
                break;

            case 300:
                mc.func_71400_g();
                break;

            default:
                break;
        }
    }

    private static void dump(String label)
    {
        // The counts come from the three lists and are logged before the per-element lines.
        LOG.info("[{}] textos={} itens={} cliques={}", label, VirtualClientStore.TEXTS.size(),
                VirtualClientStore.ITEMS.size(), VirtualClientStore.TOUCHES.size());
        for (VirtualClientStore.Entry entry : VirtualClientStore.TEXTS)
        {
            VirtualElement e = entry.element;
            LOG.info("  texto #{} dim={} ({}, {}, {}) '{}'", e.id, e.dimension, e.x, e.y, e.z, e.text);
        }
        for (VirtualClientStore.Entry entry : VirtualClientStore.ITEMS)
        {
            VirtualElement e = entry.element;
            LOG.info("  item #{} ({}, {}, {}) {}", e.id, e.x, e.y, e.z, e.item);
        }
    }

    private static void shot(Minecraft mc, String name)
    {
        // The image is saved under the game directory at the current display size. The logged text
        // is the chat message returned by the screenshot helper.
        LOG.info("screenshot: {}", ScreenShotHelper.func_148259_a(
                mc.field_71412_D, name, mc.field_71443_c, mc.field_71440_d, mc.func_147110_a()).func_150260_c());
    }
}
