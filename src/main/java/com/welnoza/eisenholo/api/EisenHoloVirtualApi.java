package com.welnoza.eisenholo.api;

import com.welnoza.eisenholo.virtual.VirtualElement;
import com.welnoza.eisenholo.virtual.VirtualHoloServer;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * API Java da camada virtual (holos pra player individual).
 *
 * <p>Mora no server, sem decidir política. Quem decide QUAIS players veem
 * cada holo e o que acontece nos cliques é o {@link VirtualHoloListener}
 * registrado.
 *
 * <p>Parâmetros de mundo, dono e grupo são {@code Object} pra que chamadores
 * externos possam passar seus próprios objetos sem que o mod precise
 * conhecer os tipos deles.
 */
public final class EisenHoloVirtualApi {

    /**
     * This is a static-only utility and has no instances.
     */
    private EisenHoloVirtualApi() {}

    /** Versão da API de camada virtual. */
    public static int apiVersion() {
        return 1;
    }

    /**
     * Registra o listener que decide elegibilidade por player e recebe os
     * cliques.
     */
    public static void setListener(VirtualHoloListener listener) {
        VirtualHoloServer.setListener(listener);
    }

    /**
     * Resolve a dimensão de um mundo passado como {@code Integer} (dimension
     * id direto), como {@link World} ou como um objeto com método
     * {@code getHandle()} que devolva um {@link World} (via reflexão).
     *
     * @throws IllegalArgumentException se o valor não for dimensão nem um
     *         mundo com {@code getHandle()} reconhecível
     */
    public static int dimensionOf(Object world) {
        // An Integer is used as the dimension id as given, with no check that the dimension
        // exists.
        if (world instanceof Integer) {
            return (Integer) world;
        }
        if (world instanceof World) {
            return ((World) world).field_73011_w.field_76574_g;
        }
        // getHandle() -> mundo NMS (net.minecraft.world.World)
        try {
            // Any object with a public no-arg getHandle() is accepted, and its result must be a
            // World. A null argument also ends up in the catch, because getClass() throws.
            Object nmsWorld = world.getClass().getMethod("getHandle").invoke(world);
            return ((World) nmsWorld).field_73011_w.field_76574_g;
        } catch (Exception e) {
            // This covers a missing method, a failed invoke, a result that is not a World, and a
            // null argument.
            throw new IllegalArgumentException(
                "Nao foi possivel descobrir a dimensao de " + world, e);
        }
    }

    /** Cria um holo de texto virtual. */
    public static int createText(int dimension, double x, double y, double z,
        String text, Object owner, Object group) {
        VirtualElement element =
            VirtualHoloServer.create(VirtualElement.TEXT, dimension, x, y, z, owner, group);
        // Null text is stored as "", so a text element never holds null.
        element.text = text == null ? "" : text;
        return element.id;
    }

    /** Cria um holo de item virtual. {@code nmsItemStack} é um {@code net.minecraft.item.ItemStack}. */
    public static int createItem(int dimension, double x, double y, double z,
        Object nmsItemStack, Object owner, Object group) {
        VirtualElement element =
            VirtualHoloServer.create(VirtualElement.ITEM, dimension, x, y, z, owner, group);
        // A non-ItemStack argument, including null, leaves item null. The element is still created
        // and its id is returned.
        element.item = toStack(nmsItemStack);
        return element.id;
    }

    /** Cria um holo touch virtual. */
    public static int createTouch(int dimension, double x, double y, double z,
        Object owner, Object group) {
        return VirtualHoloServer.create(VirtualElement.TOUCH, dimension, x, y, z, owner, group).id;
    }

    public static void move(int id, double x, double y, double z) {
        VirtualHoloServer.move(id, x, y, z);
    }

    public static void setText(int id, String text) {
        // This uses the same null-to-"" rule as createText.
        VirtualHoloServer.setText(id, text == null ? "" : text);
    }

    public static void setItem(int id, Object nmsItemStack) {
        VirtualHoloServer.setItem(id, toStack(nmsItemStack));
    }

    public static void remove(int id) {
        VirtualHoloServer.remove(id);
    }

    /** Reajusta a visibilidade dos holos do grupo pro player informado. */
    public static void refreshVisibility(Object group, String playerName) {
        VirtualHoloServer.refreshVisibility(group, playerName);
    }

    public static int count() {
        return VirtualHoloServer.count();
    }

    /** Copia o stack com quantidade 1; null se não for um ItemStack. */
    private static ItemStack toStack(Object nmsItemStack) {
        if (nmsItemStack instanceof ItemStack) {
            ItemStack copy = ((ItemStack) nmsItemStack).func_77946_l();
            // The copy always has a count of 1, so a stack of 64 passed in shows as a single item,
            // and the caller's stack is not touched.
            copy.field_77994_a = 1;
            return copy;
        }
        return null;
    }
}
