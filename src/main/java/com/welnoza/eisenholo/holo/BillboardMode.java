package com.welnoza.eisenholo.holo;

import java.util.Locale;

/**
 * Como o holograma se orienta para o jogador.
 * <ul>
 *   <li>{@link #FULL} — sempre olhando para a camera, nos dois eixos.</li>
 *   <li>{@link #YAW} — so vira no eixo horizontal; fica em pe.</li>
 *   <li>{@link #FIXED} — parado no mundo.</li>
 * </ul>
 */
public enum BillboardMode {
    /**
     * Declaration order matters: ordinals 0, 1 and 2 are sent over the network by
     * HoloSpec.writeTo, so reordering or inserting changes what clients decode.
     */
    FULL,
    YAW,
    FIXED;

    /** Aceita o nome do modo ou um dos apelidos; senão devolve o fallback. */
    public static BillboardMode byNameSafe(String name, BillboardMode fallback) {
        if (name == null) return fallback;
        // Locale.ROOT keeps the uppercase locale-independent, so "yaw" matches YAW on any system
        // locale.
        final String n = name.trim().toUpperCase(Locale.ROOT);
        // Aliases are checked before the real names, so case and surrounding spaces are ignored
        // for both.
        if (n.equals("CAMERA") || n.equals("ALL") || n.equals("TRUE") || n.equals("ON")) return FULL;
        if (n.equals("Y") || n.equals("VERTICAL") || n.equals("UPRIGHT")) return YAW;
        if (n.equals("NONE") || n.equals("STATIC") || n.equals("FALSE") || n.equals("OFF")) return FIXED;
        for (BillboardMode m : values()) if (m.name().equals(n)) return m;
        return fallback;
    }
}
