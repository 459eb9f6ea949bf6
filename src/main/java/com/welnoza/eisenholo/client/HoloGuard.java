package com.welnoza.eisenholo.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controle de autorização por servidor.
 *
 * <p>O host do servidor (extraído do {@link ServerData#field_78845_b})
 * é comparado com as listas mascaradas abaixo.</p>
 *
 * <p>Singleplayer / LAN sempre autorizado.</p>
 *
 * <p>Comparação aceita:</p>
 * <ul>
 * <li>Host exato das entries de {@link #ALLOWED_HOSTS}</li>
 * <li>Host igual ou terminando com {@code "." + domínio} de
 *     {@link #ALLOWED_WILDCARD_DOMAINS}</li>
 * </ul>
 */
public class HoloGuard {

    private static final Logger logger = LogManager.getLogger("EisenHolo");

    /** Mantido privado. Single source of truth pro estado. */
    private static volatile boolean authorized = false;

    /** Último host checado pra evitar logar toda vez que o tick dispara. */
    private static String lastCheckedHost = null;

    private HoloGuard() {
    }

    /**
     * This stays false until a connect or tick event sets it.
     */
    public static boolean isAuthorized() {
        return authorized;
    }

    /**
     * Listener de eventos no client side. Reavalia no login e a cada
     * 40 ticks.
     */
    public static class Listener {

        @SubscribeEvent
        public void onConnect(FMLNetworkEvent.ClientConnectedToServerEvent event) {
            // Local connections are authorized without looking at the host.
            if (event.isLocal) {
                authorized = true;
                logger.info("EisenHolo: singleplayer/LAN, authorized.");
                return;
            }
            // The host is checked right away on join, not only on the first throttled tick.
            refresh();
        }

        @SubscribeEvent
        public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
            // Evita vazar estado entre join em servers diferentes
            authorized = false;
            // This is reset so that the next join logs its host even if it is the same one.
            lastCheckedHost = null;
        }

        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the START phase is used, so the check runs once per tick rather than twice.
            if (event.phase != TickEvent.Phase.START) {
                return;
            }
            Minecraft mc = Minecraft.func_71410_x();
            // With no world or player (menus, loading), the current state is kept.
            if (mc.field_71441_e == null || mc.field_71439_g == null) {
                return;
            }

            // Servidor integrado (singleplayer/LAN): sempre autorizado
            if (mc.func_71401_C() != null) {
                authorized = true;
                return;
            }

            // Throttle: refresh a cada RECHECK_INTERVAL_TICKS no máximo
            if (mc.field_71439_g.field_70173_aa % RECHECK_INTERVAL_TICKS != 0) {
                return;
            }
            refresh();
        }
    }

    private static final int RECHECK_INTERVAL_TICKS = 40;

    /**
     * Chave XOR das listas mascaradas abaixo. Cada int = char ^ KEY;
     * decodifica na hora de comparar.
     */
    private static final int KEY = 0x5A;

    /** Lista bruta mascarada. Decodar via {@link #decode(int[])}. */
    private static final int[][] ALLOWED_HOSTS = new int[][] {
        new int[] { 54, 53, 57, 59, 54, 50, 53, 41, 46 },
        new int[] { 107, 104, 109, 116, 106, 116, 106, 116, 107 },
        new int[] { 106, 116, 106, 116, 106, 116, 106 },
        new int[] { 96, 96, 107 }
    };

    /**
     * Domínios onde QUALQUER subdomínio é autorizado via endsWith "." +
     * domínio (o próprio domínio também).
     */
    private static final int[][] ALLOWED_WILDCARD_DOMAINS = new int[][] {
        new int[] { 52, 59, 46, 51, 53, 52, 55, 57, 116, 57, 53, 55, 116, 56, 40 },
        new int[] { 40, 63, 62, 63, 62, 59, 40, 49, 55, 57, 116, 57, 53, 55 },
        new int[] { 59, 54, 46, 44, 63, 40, 41, 63, 52, 63, 46, 45, 53, 40, 49, 116, 52, 63, 46 }
    };

    /** Decoda uma entry masked-int[] pra string em runtime. */
    private static String decode(int[] encoded) {
        // Each int XORed with KEY gives one char, so the entry length equals the string length.
        char[] chars = new char[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            chars[i] = (char) (encoded[i] ^ KEY);
        }
        return new String(chars);
    }

    private static void refresh() {
        ServerData serverData = Minecraft.func_71410_x().func_147104_D();
        // With no server data or address, the previous state is kept unchanged.
        if (serverData == null || serverData.field_78845_b == null) {
            return;
        }

        String host = hostOnly(serverData.field_78845_b);
        boolean nowAuthorized = isAllowed(host);

        // Log só quando o estado ou host mudou (evita spam no latest.log)
        if (!host.equals(lastCheckedHost) || nowAuthorized != authorized) {
            logger.info("EisenHolo: server host '{}' -> authorized={}", host, nowAuthorized);
        }

        lastCheckedHost = host;
        authorized = nowAuthorized;
    }

    /** Extrai só o host do "host:port" do ServerData. */
    private static String hostOnly(String serverIp) {
        String host = serverIp.trim();
        // Example: "play.example.org:25565" becomes "play.example.org". "[::1]:25565" has several
        // colons and is kept whole, and a colon at index 0 is not cut.
        int colon = host.lastIndexOf(':');
        // Cuidado com IPv6: "[::1]:25565" tem múltiplos ':'. Mantém simples
        // — só corta quando é UM colon só
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }
        // A trailing dot is removed, so "host.example." compares like "host.example". Locale.ROOT
        // keeps the lowercasing independent of the system locale.
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        return host.toLowerCase(java.util.Locale.ROOT);
    }

    private static boolean isAllowed(String host) {
        // Match exato (decoda on-the-fly)
        for (int[] encoded : ALLOWED_HOSTS) {
            if (host.equals(decode(encoded))) {
                return true;
            }
        }

        // Match por wildcard de subdomínio (decoda + ".")
        for (int[] encoded : ALLOWED_WILDCARD_DOMAINS) {
            String domain = decode(encoded);
            // A dot boundary is required. For "example.com", both "a.example.com" and
            // "example.com" pass, but "myexample.com" does not.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }

        return false;
    }
}
