package com.welnoza.eisenholo.api;

/**
 * Listener da camada virtual (holos pra player individual).
 *
 * <p>O lado servidor não decide visibilidade nem cliques sozinho: delega
 * aqui. Não há argumento de mundo em nenhum callback.
 *
 * <p>O grupo e o dono são os {@code Object} passados na criação do holo;
 * {@code nick} é o nick do player.
 */
public interface VirtualHoloListener {

    /** O jogador deve ver o holo virtual? */
    boolean canSee(Object group, String nick);

    /** O jogador clicou no touch do holo. */
    void onTouch(Object owner, String nick);

    /** O jogador pegou o item do holo de item. */
    void onPickup(Object owner, String nick);
}
