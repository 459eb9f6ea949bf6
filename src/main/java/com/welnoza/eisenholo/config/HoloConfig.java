/*
 * Holds server defaults and client render settings as static fields read from a Forge
 * Configuration file. `init` creates the Configuration and immediately calls `load`. `load`
 * re-reads every property in the "defaults" and "client" categories and overwrites the fields.
 * Until `load` runs, the fields keep their initializers. After reading, `load` clamps alpha and
 * `maxHolograms` and writes the file back only if the Configuration reports a change.
 */
package com.welnoza.eisenholo.config;

import com.welnoza.eisenholo.holo.BillboardMode;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

/**
 * EisenHolo config (Forge {@link Configuration}: comentários e seções).
 *
 * Dois papéis no arquivo:
 *  - {@code defaults.*}: padrões do servidor para hologramas recém-criados
 *    e o limite de hologramas.
 *  - {@code client.*}: ajustes de RENDERIZAÇÃO locais de CADA cliente, incluindo
 *    um teto de distância que vale mesmo que o holograma peça mais.
 */
public final class HoloConfig {

    /**
     * Stays null until `init`, so a `load` call made before `init` returns without touching any
     * field.
     */
    private static Configuration config;

    // --- defaults aplicados no create (servidor) ---
    public static float defaultWidth = 3.0f;
    /**
     * Zero is not clamped up to `MIN_SIZE` by `HoloSpec.sanitize`; it stays 0 and marks the height
     * as unset.
     */
    public static float defaultHeight = 0.0f;
    public static double defaultRenderDistance = 64.0;
    public static int defaultAlpha = 100;
    public static BillboardMode defaultBillboard = BillboardMode.FULL;
    /**
     * The file can hold any int; `load` raises values below 1 to 1.
     */
    public static int maxHolograms = 128;

    public static boolean clientEnabled = true;
    /**
     * Read as-is with no clamping, unlike alpha and `maxHolograms`.
     */
    public static double clientMaxRenderDistance = 128.0;
    public static boolean clientAnimatedGifs = true;
    public static double clientTextDistance = 32.0;
    public static boolean clientTextSeeThrough = true;

    private HoloConfig() {}

    /**
     * Calling this again replaces the Configuration, and the next `load` reads the new file.
     */
    public static void init(File configFile) {
        config = new Configuration(configFile);
        load();
    }

    public static void load() {
        if (config == null) return;
        // Re-reads the file on every call, so a later `load()` picks up edits made on disk.
        config.load();

        defaultWidth = (float) config.get("defaults", "width", 3.0,
                "Largura padrao (em blocos) de um holograma recem-criado.").getDouble(3.0);
        defaultHeight = (float) config.get("defaults", "height", 0.0,
                "Altura padrao em blocos. 0 = calcular pela proporcao da imagem (recomendado).").getDouble(0.0);
        defaultRenderDistance = config.get("defaults", "renderDistance", 64.0,
                "Distancia padrao (blocos) a partir da qual o holograma deixa de ser desenhado.").getDouble(64.0);
        defaultAlpha = config.get("defaults", "alpha", 100,
                "Opacidade padrao 0-100. Multiplica o alpha proprio da imagem (PNG transparente continua transparente).").getInt(100);
        // The string goes through `byNameSafe`: "off" becomes FIXED, "yaw" becomes YAW, and an
        // unknown word such as "spin" falls back to FULL.
        defaultBillboard = BillboardMode.byNameSafe(config.get("defaults", "billboard", "FULL",
                "Modo padrao: FULL (acompanha a camera nos 2 eixos), YAW (so na horizontal) ou FIXED (parado).").getString(), BillboardMode.FULL);
        maxHolograms = config.get("defaults", "maxHolograms", 128,
                "Limite de hologramas no servidor. /eholo create recusa passar disso.").getInt(128);

        clientEnabled = config.get("client", "enabled", true,
                "Desenhar hologramas neste cliente.").getBoolean(true);
        clientMaxRenderDistance = config.get("client", "maxRenderDistance", 128.0,
                "Teto local de distancia: mesmo que o holograma peca mais, este cliente nao passa disso.").getDouble(128.0);
        clientAnimatedGifs = config.get("client", "animatedGifs", true,
                "Animar GIFs. Com false, um GIF ainda aparece, mas so o primeiro quadro.").getBoolean(true);
        clientTextDistance = config.get("client", "textDistance", 32.0,
                "Distancia (blocos) ate onde os textos e itens virtuais sao desenhados.").getDouble(32.0);
        clientTextSeeThrough = config.get("client", "textSeeThrough", true,
                "Textos virtuais aparecem fracos atraves das paredes.").getBoolean(true);

        // Clamps alpha to the 0–100 range: 150 becomes 100 and -5 becomes 0.
        if (defaultAlpha < 0) defaultAlpha = 0;
        else if (defaultAlpha > 100) defaultAlpha = 100;
        if (maxHolograms < 1) maxHolograms = 1;
        // `get` creates any missing property with its default, which marks the Configuration
        // changed, so the file is written back only then.
        if (config.hasChanged()) config.save();
    }

}
