/*
 * Mutable description of one hologram, with a field-by-field `copy`, a fixed binary layout for
 * ByteBuf, and `sanitize`, which forces every field into range. `readFrom` decodes the fields in
 * exactly the order `writeTo` encodes them and then sanitizes the result, so the two methods must
 * change together. Ids are trimmed and lowercased by `normalizeId`, so lookups ignore case and
 * surrounding spaces.
 */
package com.welnoza.eisenholo.holo;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

/**
 * Descrição de um holograma: é isso que o JSON guarda e que o servidor
 * manda pros clientes.
 */
public class HoloSpec {

    /**
     * Lower bound that `sanitize` applies to width, and to height when height is positive.
     */
    public static final float MIN_SIZE = 0.05f;
    /**
     * Upper bound for the same two sizes.
     */
    public static final float MAX_SIZE = 256.0f;

    /** Identificador curto e único (normalizado em minúsculas). */
    public String id = "holo";

    /** URL da imagem. */
    public String url = "";

    /** Mundo (dimension id) onde o holograma existe. */
    public int dimension = 0;

    /**
     * Position has no range check in `sanitize`; `writeTo` sends it as three doubles.
     */
    public double x, y, z;
    public float yaw, pitch;

    /** Largura em blocos. */
    public float width = 3.0f;

    /** Altura em blocos. 0 = deduzir da proporção da imagem. */
    public float height = 0.0f;

    /**
     * A null mode is replaced by FULL in both `sanitize` and `writeTo`.
     */
    public BillboardMode billboard = BillboardMode.FULL;

    /** Opacidade 0-100 aplicada EM CIMA do alpha da imagem. */
    public int alpha = 100;

    /** Distância máxima de renderização, em blocos. */
    public double renderDistance = 64.0;

    public boolean visible = true;
    public boolean doubleSided = true;

    public HoloSpec() {}

    /**
     * The id is normalized here as well, so a null id becomes "".
     */
    public HoloSpec(String id) {
        this.id = normalizeId(id);
    }

    /**
     * Trims and lowercases with `Locale.ROOT`, so "  Sign " becomes "sign" in any locale. Null
     * becomes "", which `HoloStore.load` treats as a missing id.
     */
    public static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /** Re-aplica os limites (após Gson ou sync de rede). Fluente. */
    public HoloSpec sanitize() {
        id = normalizeId(id);
        if (url == null) url = "";
        if (billboard == null) billboard = BillboardMode.FULL;
        width = clamp(width, MIN_SIZE, MAX_SIZE);
        // Zero or negative height becomes 0, meaning unset. A positive height is clamped, so 0.01
        // becomes 0.05 and 300 becomes 256.
        height = height > 0f ? clamp(height, MIN_SIZE, MAX_SIZE) : 0f;
        if (alpha < 0) alpha = 0; else if (alpha > 100) alpha = 100;
        // Keeps the render distance between 1 and 512 blocks; for example, 1000 becomes 512.
        if (renderDistance < 1.0) renderDistance = 1.0;
        else if (renderDistance > 512.0) renderDistance = 512.0;
        yaw = wrapDegrees(yaw);
        // Pitch is clamped to ±90 rather than wrapped; yaw is wrapped on the line before.
        pitch = clamp(pitch, -90f, 90f);
        return this;
    }

    /** Cópia campo a campo. */
    public HoloSpec copy() {
        // Strings and the enum are immutable, so changing the copy's fields never affects the
        // original.
        final HoloSpec c = new HoloSpec();
        c.id = id;
        c.url = url;
        c.dimension = dimension;
        c.x = x;
        c.y = y;
        c.z = z;
        c.yaw = yaw;
        c.pitch = pitch;
        c.width = width;
        c.height = height;
        c.billboard = billboard;
        c.alpha = alpha;
        c.renderDistance = renderDistance;
        c.visible = visible;
        c.doubleSided = doubleSided;
        return c;
    }

    // --- wire --------------------------------------------------------------

    public void writeTo(ByteBuf buf) {
        // A null id or url is written as an empty string, so `readFrom` never sees null.
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
        ByteBufUtils.writeUTF8String(buf, url == null ? "" : url);
        buf.writeInt(dimension);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(width);
        buf.writeFloat(height);
        // The mode is sent as its ordinal, so reordering `BillboardMode` constants changes the
        // wire meaning.
        buf.writeByte((billboard == null ? BillboardMode.FULL : billboard).ordinal());
        // A sanitized alpha of 0–100 fits in a signed byte, which `readFrom` reads back with
        // `readByte`.
        buf.writeByte(alpha);
        buf.writeDouble(renderDistance);
        buf.writeBoolean(visible);
        buf.writeBoolean(doubleSided);
    }

    public static HoloSpec readFrom(ByteBuf buf) {
        final HoloSpec s = new HoloSpec();
        s.id = ByteBufUtils.readUTF8String(buf);
        s.url = ByteBufUtils.readUTF8String(buf);
        s.dimension = buf.readInt();
        s.x = buf.readDouble();
        s.y = buf.readDouble();
        s.z = buf.readDouble();
        s.yaw = buf.readFloat();
        s.pitch = buf.readFloat();
        s.width = buf.readFloat();
        s.height = buf.readFloat();
        // `readByte` is signed, so a negative or too-large ordinal falls back to FULL on the next
        // line instead of throwing.
        final int mode = buf.readByte();
        final BillboardMode[] all = BillboardMode.values();
        s.billboard = (mode >= 0 && mode < all.length) ? all[mode] : BillboardMode.FULL;
        s.alpha = buf.readByte();
        s.renderDistance = buf.readDouble();
        s.visible = buf.readBoolean();
        s.doubleSided = buf.readBoolean();
        // Re-clamps any out-of-range value sent by the other side before the spec is used.
        return s.sanitize();
    }

    // --- helpers -----------------------------------------------------------

    private static float clamp(float v, float lo, float hi) {
        // A NaN input fails both comparisons and is returned unchanged.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /**
     * Maps degrees into the range [-180, 180). For example, 270 stays 270 after `%` and then
     * becomes -90, while -190 becomes 170.
     */
    private static float wrapDegrees(float v) {
        v = v % 360.0f;
        if (v >= 180.0f) v -= 360.0f;
        if (v < -180.0f) v += 360.0f;
        return v;
    }
}
