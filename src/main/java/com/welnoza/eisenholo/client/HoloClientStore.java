package com.welnoza.eisenholo.client;

import com.welnoza.eisenholo.holo.HoloSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store client-side. Mantém o estado dos Holos recebido do server pra
 * renderização. Single source of truth pro client.
 *
 * <p>Thread-safe: usa ConcurrentHashMap porque as mensagens de rede chegam
 * na thread do netty enquanto o render acontece na thread do cliente.</p>
 */
public final class HoloClientStore {
    // ConcurrentHashMap por causa da concorrência netty -> render
    private static final Map<String, HoloSpec> HOLOS = new ConcurrentHashMap<String, HoloSpec>();

    private HoloClientStore() {
    }

    /**
     * This is a live view: concurrent puts and removes may show up mid-iteration, without a
     * ConcurrentModificationException.
     */
    public static Collection<HoloSpec> all() {
        // Devolve a view direta; quem itera respeita ConcurrentHashMap
        return HOLOS.values();
    }

    public static List<HoloSpec> snapshot() {
        // Snapshot fixa pra iterar sem lock
        return new ArrayList<HoloSpec>(HOLOS.values());
    }

    public static int count() {
        return HOLOS.size();
    }

    public static void put(HoloSpec spec) {
        // Specs with a null or empty id are dropped silently. A repeated id replaces the earlier
        // spec.
        if (spec == null || spec.id == null || spec.id.isEmpty()) {
            return;
        }

        HOLOS.put(spec.id, spec);
    }

    public static void remove(String id) {
        HOLOS.remove(HoloSpec.normalizeId(id));
    }

    public static void clear() {
        HOLOS.clear();
    }

    /**
     * Substitui todo o conteúdo do store pelos holos informados.
     */
    public static void replaceAll(Collection<HoloSpec> specs) {
        // Clear and refill are not atomic, so a render in between can see an empty or partly
        // filled store.
        HOLOS.clear();
        // Null just leaves the store empty.
        if (specs == null) {
            return;
        }
        for (HoloSpec spec : specs) {
            put(spec);
        }
    }
}
