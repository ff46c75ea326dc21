package com.myapp.games.dartmaster.persistence;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;

import java.util.Collection;
import java.util.List;

/**
 * Where the games of a player are saved.
 */
public interface DatabaseAccess {

    /**
     * The games whose owner has the player's name, ignoring case, oldest first, fully loaded.
     */
    List<AbstractGame> getSavedGames(Player player);

    /**
     * Stores each game with its players, scores and statistics, owned by the given player.
     */
    void saveGames(Player owner, Collection<AbstractGame> games);
}
