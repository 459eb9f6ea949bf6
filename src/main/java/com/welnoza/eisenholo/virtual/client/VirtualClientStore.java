package com.welnoza.eisenholo.virtual.client;

import com.welnoza.eisenholo.virtual.VirtualElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.item.EntityItem;

/**
 * EisenHolo - elementos virtuais recebidos do servidor, guardados apenas na RAM do client.
 *
 * Três listas (textos, itens e toques) para a renderização poder "saltar" o tipo que não tem nada, sem ter
 * de percorrer a lista inteira. Os itens 3D criam-se uma vez por element e ficam
 * reutilizados entre frames.
 */
public final class VirtualClientStore
{
    /** id do element -> entrada (para conseguir remover sem saber em que lista está). */
    private static final Map<Integer, Entry> BY_ID = new HashMap<Integer, Entry>();

    static final List<Entry> TEXTS = new ArrayList<Entry>();
    static final List<Entry> ITEMS = new ArrayList<Entry>();
    static final List<Entry> TOUCHES = new ArrayList<Entry>();

    private VirtualClientStore() { }

    /** Aplica uma resposta do servidor: limpar tudo primeiro (se for o caso), remover e inserir. */
    public static void apply(boolean reset, Collection<VirtualElement> upsert, Collection<Integer> remove)
    {
        // A reset empties all three lists and the id map before anything else, so the upserts in
        // the same response rebuild the store from scratch.
        if (reset) clear();

        // Removals run before upserts, so an id that is both removed and upserted in one response
        // ends up present.
        for (Integer id : remove)
        {
            Entry old = BY_ID.remove(id);
            if (old != null) listFor(old.element.type).remove(old);
        }

        for (VirtualElement el : upsert)
        {
            Entry old = BY_ID.get(el.id);
            // The old entry is taken from the list of its previous type, since an element may
            // change type between updates.
            if (old != null) listFor(old.element.type).remove(old);

            Entry entry = new Entry(el);
            // Reaproveita o item 3D já criado se ainda for item
            if (old != null && old.prop != null && el.type == VirtualElement.ITEM)
            {
                // The 3D item is carried over only while the element stays an item. Its stack and
                // position are refreshed. For any other type the old item is dropped.
                entry.prop = old.prop;
                entry.prop.func_92058_a(el.item);
                entry.prop.func_70107_b(el.x, el.y, el.z);
            }
            BY_ID.put(el.id, entry);
            listFor(el.type).add(entry);
        }
    }

    public static void clear()
    {
        BY_ID.clear();
        TEXTS.clear();
        ITEMS.clear();
        TOUCHES.clear();
    }

    public static int count()
    {
        return BY_ID.size();
    }

    /** ITEM e TOUCH têm lista própria; qualquer outro tipo vai para TEXTS. */
    private static List<Entry> listFor(byte type)
    {
        if (type == VirtualElement.ITEM) return ITEMS;
        if (type == VirtualElement.TOUCH) return TOUCHES;
        return TEXTS;
    }

    static final class Entry
    {
        final VirtualElement element;

        /** Só para os itens 3D: criado uma vez e reutilizado. */
        EntityItem prop;

        Entry(VirtualElement element)
        {
            this.element = element;
        }
    }
}
