/*
 * Keeps a static registry of virtual hologram elements and brings each online client's copy up to
 * date once per tick. The mutators edit the registry and record ids in the dirty and removed sets
 * or queue a visibility refresh. tick then runs queued touches, then item pickups, then flush,
 * which sends each player a full or delta sync and clears those sets. Per-player state remembers
 * the last synced dimension and the ids that client holds, so removals reach only clients that
 * know the id. Only the touch queue is a concurrent collection, and tick drains it.
 */
package com.welnoza.eisenholo.virtual;

import com.welnoza.eisenholo.EisenHoloMod;
import com.welnoza.eisenholo.api.VirtualHoloListener;
import com.welnoza.eisenholo.network.MessageVirtualSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AxisAlignedBB;

/**
 * Servidor da camada virtual: registry de elementos, sync por tick
 * (cheia ou delta, com visibilidade por grupo), toques e coleta de itens.
 */
public final class VirtualHoloServer {

    /** Distância máxima (ao quadrado) entre os olhos do jogador e a área de clique. */
    private static final double TOUCH_MAX_DISTANCE_SQ = 64.0;

    /** Máximo de elementos por pacote. */
    private static final int MAX_PER_PACKET = 256;

    /** Registry de todos os elementos ativos. */
    private static final Map<Integer, VirtualElement> ELEMENTS = new LinkedHashMap<Integer, VirtualElement>();

    /** Ids criados/movidos/alterados desde o último flush. */
    private static final Set<Integer> DIRTY = new LinkedHashSet<Integer>();

    /** Ids removidos desde o último flush. */
    private static final Set<Integer> REMOVED = new HashSet<Integer>();

    /** Pedidos de reavaliação de visibilidade: [grupo, jogador em minúsculas ou null = todos]. */
    private static final List<Object[]> VISIBILITY_REFRESH = new ArrayList<Object[]>();

    /** Estado por jogador (nome em minúsculas). */
    private static final Map<String, PlayerState> PLAYERS = new HashMap<String, PlayerState>();

    /** Toques recebidos da thread de rede: [playerName, elementId]. */
    private static final ConcurrentLinkedQueue<Object[]> TOUCHES = new ConcurrentLinkedQueue<Object[]>();

    /**
     * Only grows; reset leaves it untouched, so ids keep counting across resets.
     */
    private static int nextId = 1;

    /**
     * Count of ITEM elements, kept by create, remove and reset so tick can skip the pickup scan at
     * zero.
     */
    private static int itemCount;

    /**
     * When null, queued touches are dropped, pickups are not scanned and every element counts as
     * visible regardless of group.
     */
    private static VirtualHoloListener listener;

    private VirtualHoloServer() {
    }

    /**
     * Keyed by lowercased name in PLAYERS; needsFull starts true, so a new state gets a full sync
     * on the next flush.
     */
    private static final class PlayerState {
        /** Dimensão vista pela última sync — mudou, força sync cheia. */
        int dimension = Integer.MIN_VALUE;
        /** Próxima sync deve ser cheia. */
        boolean needsFull = true;
        /** Ids que o cliente já conhece. */
        final Set<Integer> known = new HashSet<Integer>();
    }

    public static void setListener(VirtualHoloListener newListener) {
        listener = newListener;
    }

    /**
     * Marks the new element dirty, so the next flush sends it to players in that dimension who can
     * see it; text and item keep their defaults until set.
     */
    public static VirtualElement create(byte type, int dimension, double x, double y, double z, Object owner, Object group) {
        VirtualElement el = new VirtualElement(nextId++, type);
        el.dimension = dimension;
        el.x = x;
        el.y = y;
        el.z = z;
        el.owner = owner;
        el.group = group;
        ELEMENTS.put(el.id, el);
        DIRTY.add(el.id);
        if (type == VirtualElement.ITEM) {
            itemCount++;
        }
        return el;
    }

    public static void move(int id, double x, double y, double z) {
        VirtualElement el = ELEMENTS.get(id);
        // Marks dirty only when a coordinate really changes, so repeated calls with the same
        // position send nothing; unknown ids are ignored.
        if (el != null && (el.x != x || el.y != y || el.z != z)) {
            el.x = x;
            el.y = y;
            el.z = z;
            DIRTY.add(id);
        }
    }

    public static void setText(int id, String text) {
        VirtualElement el = ELEMENTS.get(id);
        // text must be non-null because equals is called on it; an unchanged string sends nothing.
        if (el != null && !text.equals(el.text)) {
            el.text = text;
            DIRTY.add(id);
        }
    }

    public static void setItem(int id, ItemStack stack) {
        VirtualElement el = ELEMENTS.get(id);
        // With no equality check, each call with a known id resends the item.
        if (el != null) {
            el.item = stack;
            DIRTY.add(id);
        }
    }

    public static void remove(int id) {
        VirtualElement el = ELEMENTS.remove(id);
        if (el != null) {
            // Dropping the id from DIRTY and adding it to REMOVED makes the next delta send a
            // removal, and only to clients whose known set holds the id.
            DIRTY.remove(id);
            REMOVED.add(id);
            if (el.type == VirtualElement.ITEM) {
                itemCount--;
            }
        }
    }

    public static void refreshVisibility(Object group, String playerName) {
        // Lowercased to match the comparison in sendDelta; a null name applies the refresh to
        // every player.
        VISIBILITY_REFRESH.add(new Object[]{group, playerName == null ? null : playerName.toLowerCase()});
    }

    public static int count() {
        return ELEMENTS.size();
    }

    /** Resumo para status/debug. */
    public static String describe() {
        int text = 0, item = 0, touch = 0;
        for (VirtualElement el : ELEMENTS.values()) {
            if (el.type == VirtualElement.TEXT) {
                text++;
            } else if (el.type == VirtualElement.ITEM) {
                item++;
            } else {
                touch++;
            }
        }
        return text + " texto(s), "
                + item + " item(ns), "
                + touch + " area(s) de clique, "
                + PLAYERS.size() + " jogador(es) sincronizado(s), "
                + "ponte HD " + (listener != null ? "conectada" : "ausente");
    }

    /**
     * Clearing PLAYERS gives each online player a fresh state, so the next flush sends everyone a
     * full sync; nextId and the listener survive.
     */
    public static void reset() {
        ELEMENTS.clear();
        DIRTY.clear();
        REMOVED.clear();
        VISIBILITY_REFRESH.clear();
        PLAYERS.clear();
        TOUCHES.clear();
        itemCount = 0;
    }

    /** Força sync cheia para o jogador no próximo tick. */
    public static void requestFullSync(EntityPlayerMP player) {
        state(player).needsFull = true;
    }

    public static void forget(EntityPlayerMP player) {
        // A player still online gets a new state, and so a full sync, on the next flush.
        PLAYERS.remove(player.func_70005_c_().toLowerCase());
    }

    /** Enfileira um toque; processado no tick. */
    public static void queueTouch(String playerName, int id) {
        TOUCHES.add(new Object[]{playerName, id});
    }

    private static PlayerState state(EntityPlayerMP player) {
        String key = player.func_70005_c_().toLowerCase();
        PlayerState state = PLAYERS.get(key);
        if (state == null) {
            state = new PlayerState();
            PLAYERS.put(key, state);
        }
        return state;
    }

    /**
     * Tick: processa toques, coleta de itens (só com ponte conectada) e
     * sincroniza os clientes.
     */
    public static void tick() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Before the server and its player list exist nothing runs, and queued touches stay in the
        // queue for a later tick.
        if (server == null || server.func_71203_ab() == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<EntityPlayerMP> players = server.func_71203_ab().field_72404_b;

        // Cliques/toques vindos da rede.
        processTouches(server);

        // Coleta de itens só com ponte conectada.
        if (itemCount > 0 && listener != null) {
            // Touches and pickups run before flush, so any element a handler creates, moves or
            // removes reaches clients in this same tick.
            processPickups(players);
        }

        flush(players);
    }

    /** Trata os cliques enfileirados pela rede, no tick. */
    private static void processTouches(MinecraftServer server) {
        if (listener == null) {
            // Without a listener, touches are discarded rather than kept for later.
            TOUCHES.clear();
            return;
        }

        Object[] pending;
        while ((pending = TOUCHES.poll()) != null) {
            String name = (String) pending[0];
            VirtualElement el = ELEMENTS.get(pending[1]);
            if (el == null || el.type != VirtualElement.TOUCH) {
                continue;
            }

            // The player may have left or died since queueing, or be in a different dimension from
            // the element.
            EntityPlayerMP player = server.func_71203_ab().func_152612_a(name);
            if (player == null || player.field_70128_L || player.field_71093_bK != el.dimension) {
                continue;
            }

            // Distance runs from the eyes to the middle height of the click area; for an element
            // at (0, 64, 0) and a player at (3, 63, 4) with eye height 1.62, the offsets are -3,
            // -0.32 and -4, giving about 25.1, within the limit of 64, which is 8 blocks.
            double cx = el.x - player.field_70165_t;
            double cy = (el.y + VirtualElement.TOUCH_HEIGHT / 2.0) - (player.field_70163_u + player.func_70047_e());
            double cz = el.z - player.field_70161_v;
            // Recusa cliques a distância excessiva.
            if (cx * cx + cy * cy + cz * cz > TOUCH_MAX_DISTANCE_SQ) {
                continue;
            }
            // Checked after the cheaper distance test; a player who cannot see the group cannot
            // click it.
            if (!canSee(el, name)) {
                continue;
            }

            try {
                // A failing handler is logged and the loop goes on with the next queued touch.
                listener.onTouch(el.owner, name);
            } catch (Throwable err) {
                EisenHoloModLog.warn("Erro no handler de clique de holograma", err);
            }
        }
    }

    /** Item virtual ao alcance de um jogador dispara o handler de coleta. */
    private static void processPickups(List<EntityPlayerMP> players) {
        // Lista à parte: o handler pode remover o item durante a coleta.
        List<VirtualElement> items = new ArrayList<VirtualElement>();
        for (VirtualElement el : ELEMENTS.values()) {
            if (el.type == VirtualElement.ITEM) {
                items.add(el);
            }
        }

        for (EntityPlayerMP p : players) {
            if (p.field_70128_L || p.func_110143_aJ() <= 0.0F) {
                continue;
            }
            // Área de coleta: caixa do jogador expandida.
            AxisAlignedBB range = p.field_70121_D.func_72314_b(1.0, 0.5, 1.0);
            String name = p.func_70005_c_();

            for (VirtualElement el : items) {
                // An item another player's handler already removed this tick is skipped.
                if (el.dimension != p.field_71093_bK || !ELEMENTS.containsKey(el.id)) {
                    continue;
                }
                // Overlap test between the item's cube of half-edge 0.125 and the expanded range;
                // if the range's minimum x is 10.0, an item at x 9.9 reaches 10.025 and passes
                // that axis, while one at 9.8 reaches only 9.925 and is skipped.
                if (el.x + VirtualElement.ITEM_HALF < range.field_72340_a
                        || el.x - VirtualElement.ITEM_HALF > range.field_72336_d
                        || el.y + VirtualElement.ITEM_HALF < range.field_72338_b
                        || el.y - VirtualElement.ITEM_HALF > range.field_72337_e
                        || el.z + VirtualElement.ITEM_HALF < range.field_72339_c
                        || el.z - VirtualElement.ITEM_HALF > range.field_72334_f) {
                    continue;
                }
                if (!canSee(el, name)) {
                    continue;
                }

                try {
                    // onPickup runs on every tick while the item stays in range and in the
                    // registry, so the handler decides whether the pickup ends.
                    listener.onPickup(el.owner, name);
                } catch (Throwable err) {
                    EisenHoloModLog.warn("Erro no handler de pickup de holograma", err);
                }
                // Se o handler removeu o item, encerra a coleta deste jogador.
                if (!ELEMENTS.containsKey(el.id)) {
                    // Stops after a removed item, so a player triggers at most one removing pickup
                    // per tick; items the handler keeps let the scan continue.
                    break;
                }
            }
        }
    }

    /** Uma sync por jogador por tick: cheia, ou delta dos ids pendentes/visibilidade. */
    private static void flush(List<EntityPlayerMP> players) {
        boolean hasDelta = !DIRTY.isEmpty() || !REMOVED.isEmpty() || !VISIBILITY_REFRESH.isEmpty();

        for (EntityPlayerMP player : players) {
            if (player.field_71135_a == null) {
                continue;
            }
            PlayerState state = state(player);

            // A dimension change makes the known set stale, so a full sync replaces the client's
            // list; the initial sentinel makes the first flush full as well.
            if (state.dimension != player.field_71093_bK) {
                state.dimension = player.field_71093_bK;
                state.needsFull = true;
            }

            if (state.needsFull) {
                sendFull(player, state);
            } else if (hasDelta) {
                sendDelta(player, state);
            }
        }

        DIRTY.clear();
        REMOVED.clear();
        VISIBILITY_REFRESH.clear();

        // Esquece jogadores que saíram.
        if (PLAYERS.size() > players.size()) {
            Set<String> online = new HashSet<String>();
            for (EntityPlayerMP p : players) {
                online.add(p.func_70005_c_().toLowerCase());
            }
            Iterator<String> it = PLAYERS.keySet().iterator();
            while (it.hasNext()) {
                if (!online.contains(it.next())) {
                    it.remove();
                }
            }
        }
    }

    private static void sendFull(EntityPlayerMP player, PlayerState state) {
        state.needsFull = false;
        state.known.clear();

        String name = player.func_70005_c_();
        // Keyed by identity, so each distinct group object asks the listener at most once for this
        // player.
        Map<Object, Boolean> vis = new IdentityHashMap<Object, Boolean>();
        List<VirtualElement> upserts = new ArrayList<VirtualElement>();

        for (VirtualElement el : ELEMENTS.values()) {
            if (el.dimension == player.field_71093_bK && canSeeCached(el, name, vis)) {
                upserts.add(el);
                state.known.add(el.id);
            }
        }
        // An empty removal list is passed, as replaceAll marks the first message to clear before
        // applying the upserts.
        send(player, true, upserts, new ArrayList<Integer>());
    }

    private static void sendDelta(EntityPlayerMP player, PlayerState state) {
        String name = player.func_70005_c_();
        String lower = name.toLowerCase();
        Map<Object, Boolean> vis = new IdentityHashMap<Object, Boolean>();
        List<VirtualElement> upserts = new ArrayList<VirtualElement>();
        List<Integer> removes = new ArrayList<Integer>();

        // Removidos que o cliente conhecia.
        for (Integer id : REMOVED) {
            // Set.remove returns true only for ids this client held, so other clients get no
            // removal for elements they never had.
            if (state.known.remove(id)) {
                removes.add(id);
            }
        }

        // Mudados — sempre reenvia se ainda visível.
        for (Integer id : DIRTY) {
            VirtualElement el = ELEMENTS.get(id);
            if (el != null) {
                // dirty is true, so an element the client already knows is still resent with its
                // new data.
                evaluate(el, player, state, name, vis, upserts, removes, true);
            }
        }

        // Reavaliação de visibilidade por grupo/jogador.
        for (Object[] pending : VISIBILITY_REFRESH) {
            if (pending[1] != null && !pending[1].equals(lower)) {
                continue;
            }
            for (VirtualElement el : ELEMENTS.values()) {
                // Groups match by identity; dirty ids are skipped because they were just
                // evaluated, and a repeated request for the same group adds nothing, since the
                // first pass made those ids known.
                if (el.group == pending[0] && !DIRTY.contains(el.id)) {
                    evaluate(el, player, state, name, vis, upserts, removes, false);
                }
            }
        }

        if (!upserts.isEmpty() || !removes.isEmpty()) {
            send(player, false, upserts, removes);
        }
    }

    private static void evaluate(VirtualElement el, EntityPlayerMP player, PlayerState state,
                                 String name, Map<Object, Boolean> vis,
                                 List<VirtualElement> upserts, List<Integer> removes, boolean dirty) {
        // Four outcomes: visible and unknown, or visible and dirty, gives an upsert; invisible and
        // known gives a removal; anything else sends nothing. Leaving the dimension counts as
        // invisible.
        boolean known = state.known.contains(el.id);
        boolean visible = el.dimension == player.field_71093_bK && canSeeCached(el, name, vis);

        if (visible) {
            if (dirty || !known) {
                upserts.add(el);
                state.known.add(el.id);
            }
        } else if (known) {
            state.known.remove(el.id);
            removes.add(el.id);
        }
    }

    /**
     * Upserts are split into chunks of 256, with removals only in the first message; 600 upserts
     * give three messages of 256, 256 and 88, and only the first carries the clear flag.
     */
    private static void send(EntityPlayerMP player, boolean replaceAll,
                             List<VirtualElement> upserts, List<Integer> removes) {
        // Sempre ao menos um pacote — replaceAll limpa mesmo sem elementos.
        int from = 0;
        boolean first = true;
        do {
            int to = Math.min(upserts.size(), from + MAX_PER_PACKET);
            boolean clearFirst = first && replaceAll;
            MessageVirtualSync msg = new MessageVirtualSync(
                    clearFirst,
                    upserts.subList(from, to),
                    first ? removes : new ArrayList<Integer>());
            EisenHoloMod.network().sendTo(msg, player);
            from = to;
            first = false;
        } while (from < upserts.size());
    }

    /** Visibilidade com cache por grupo dentro do flush. */
    private static boolean canSeeCached(VirtualElement el, String player, Map<Object, Boolean> vis) {
        // Elements without a group, or any element while no listener is set, skip the cache and
        // are visible.
        if (el.group == null || listener == null) {
            return true;
        }
        Boolean hit = vis.get(el.group);
        // A null hit means the group was not asked yet; both true and false answers are stored.
        if (hit == null) {
            hit = canSee(el, player);
            vis.put(el.group, hit);
        }
        return hit;
    }

    /** Sem grupo ou sem ponte = visível a todos. */
    private static boolean canSee(VirtualElement el, String player) {
        if (el.group == null || listener == null) {
            return true;
        }
        try {
            return listener.canSee(el.group, player);
        } catch (Throwable err) {
            EisenHoloModLog.warn("Erro ao checar visibilidade de holograma", err);
            // Em caso de erro, mostra.
            return true;
        }
    }
}
