package com.welnoza.eisenholo.holo;

import com.welnoza.eisenholo.EisenHoloMod;
import com.welnoza.eisenholo.network.MessageRemoveHolo;
import com.welnoza.eisenholo.network.MessageSyncHolos;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Catálogo autoritativo de hologramas no SERVIDOR, persistido em JSON UTF-8.
 */
public final class HoloStore {

    private static final Logger logger = LogManager.getLogger("EisenHolo");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<HoloSpec>>() {}.getType();

    /** LinkedHashMap: a ordem de criação é a ordem estável de exibição/sync. */
    private static final Map<String, HoloSpec> HOLOS = new LinkedHashMap<String, HoloSpec>();

    private static File file;

    /** Set while the file on disk failed to load; save() leaves it alone until a load succeeds. */
    private static boolean loadFailed;

    private HoloStore() {}

    /** Recebe a pasta de config do Forge. */
    public static void setConfigDir(File configDir) {
        File dir = new File(configDir, "eisenholo");
        dir.mkdirs();
        file = new File(dir, "holograms.json");
    }

    public static File getFile() {
        return file;
    }

    /** Coleção VIVA — não adicione/remova por ela (use put/remove). */
    public static Collection<HoloSpec> all() {
        return HOLOS.values();
    }

    /** CÓPIA segura para iterar ou enviar por rede. */
    public static List<HoloSpec> snapshot() {
        return new ArrayList<HoloSpec>(HOLOS.values());
    }

    public static HoloSpec get(String id) {
        return HOLOS.get(HoloSpec.normalizeId(id));
    }

    public static boolean exists(String id) {
        return HOLOS.containsKey(HoloSpec.normalizeId(id));
    }

    public static int count() {
        return HOLOS.size();
    }

    /** Cria ou sobrescreve, persiste e propaga para todos os clientes. */
    public static void put(HoloSpec spec) {
        spec.sanitize();
        HOLOS.put(spec.id, spec);
        save();
        EisenHoloMod.network().sendToAll(new MessageSyncHolos(spec));
    }

    /** Alias de put. */
    public static void update(HoloSpec spec) {
        put(spec);
    }

    /**
     * Saves and broadcasts only when something was actually removed. An unknown id returns false
     * with no side effects.
     */
    public static boolean remove(String id) {
        final String key = HoloSpec.normalizeId(id);
        if (HOLOS.remove(key) == null) return false;
        save();
        EisenHoloMod.network().sendToAll(new MessageRemoveHolo(key));
        return true;
    }

    /** Apaga tudo e avisa os clientes com o curinga "*". */
    public static int removeAll() {
        final int n = HOLOS.size();
        HOLOS.clear();
        save();
        EisenHoloMod.network().sendToAll(new MessageRemoveHolo(MessageRemoveHolo.ALL));
        return n;
    }

    /** Manda o catálogo completo para UM jogador. */
    public static void syncTo(EntityPlayerMP player) {
        EisenHoloMod.network().sendTo(new MessageSyncHolos(snapshot(), true), player);
    }

    public static void syncToAll() {
        EisenHoloMod.network().sendToAll(new MessageSyncHolos(snapshot(), true));
    }

    // --- persistência ------------------------------------------------------

    public static void load() {
        // Cleared first, so a missing file yields an empty catalog.
        HOLOS.clear();
        loadFailed = false;
        if (file == null || !file.isFile()) return;
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(file), UTF8);
            // Parsing finishes before any put, so a parse error adds nothing to the cleared map.
            final List<HoloSpec> loaded = GSON.fromJson(in, LIST_TYPE);
            if (loaded != null) {
                for (HoloSpec h : loaded) {
                    // Null entries and entries whose id is empty after normalizing are skipped.
                    // With duplicate ids, the later entry's data wins.
                    if (h == null) continue;
                    h.sanitize();
                    if (h.id.isEmpty()) {
                        logger.warn("EisenHolo: ignorando holograma sem id em {}", file);
                        continue;
                    }
                    HOLOS.put(h.id, h);
                }
            }
            logger.info("EisenHolo: {} holograma(s) carregado(s) de {}", HOLOS.size(), file);
        } catch (Exception e) {
            // não sobrescreve o arquivo se a leitura falhou.
            loadFailed = true;
            logger.error("EisenHolo: falha ao ler " + file + " -- o arquivo NAO foi sobrescrito", e);
        } finally {
            closeQuietly(in);
        }
    }

    /** @return false when nothing was written (no file, an unread file or a write error) */
    public static boolean save() {
        if (file == null) return false;
        if (loadFailed) {
            logger.warn("EisenHolo: {} nao foi lido -- nao sera sobrescrito", file);
            return false;
        }
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), UTF8);
            // Writes the map in its insertion order, which load restores on the next start.
            GSON.toJson(snapshot(), LIST_TYPE, out);
            out.close();
            return true;
        } catch (Exception e) {
            logger.error("EisenHolo: falha ao salvar " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
