/*
 * Stores and reloads games through JPA. The constructor builds one EntityManagerFactory, and each
 * call opens its own EntityManager and closes it before returning. saveGames runs every game of
 * the call in one transaction that either commits or is rolled back in the finally block.
 * getSavedGames selects by owner name and reads lazy collections, so the returned games can be
 * used after their entity manager is closed.
 */
package com.myapp.games.dartmaster.persistence;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

/**
 * Saves the games of a player and loads them back, through JPA on the database at the given URL.
 * The schema is made from the entities.
 */
public class JpaDatabaseAccess implements DatabaseAccess {

    private final EntityManagerFactory entityManagerFactory;

    public JpaDatabaseAccess(String url) {
        // Only the JDBC URL is overridden; every other setting comes from the persistence unit
        // named "dartmaster", and this one factory serves all later calls.
        entityManagerFactory = Persistence.createEntityManagerFactory("dartmaster",
                Collections.singletonMap("javax.persistence.jdbc.url", url));
    }

    @Override
    public List<AbstractGame> getSavedGames(Player player) {
        EntityManager em = entityManagerFactory.createEntityManager();
        try {
            // Both sides are lowercased, so a Player named "alice" finds games owned by "Alice";
            // g.id orders games that share a creation date.
            List<AbstractGame> games = em
                    .createQuery("select g from AbstractGame g where lower(g.owner.name) = lower(:name)"
                            + " order by g.creationDate, g.id", AbstractGame.class)
                    .setParameter("name", player.getName()).getResultList();
            // Lazy collections are read now, as they cannot be after the entity manager closes.
            games.forEach(game -> {
                // The owner is added because it need not be among the game's players; calling
                // size() forces each field-hit collection to load.
                Stream.concat(game.getPlayers().stream(), Stream.of(game.getOwner()))
                        .forEach(p -> p.getStatistics().getFieldHits().size());
                // Only Cricket games have their score board hit counters read here; other game
                // types are returned with what the query loaded.
                if (game instanceof Cricket) {
                    ((Cricket) game).getScoreBoardList().forEach(score -> score._getHitCountersCopy());
                }
            });
            return games;
        } finally {
            em.close();
        }
    }

    @Override
    public void saveGames(Player owner, Collection<AbstractGame> games) {
        EntityManager em = entityManagerFactory.createEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            // One timestamp serves every game of the call, so games saved together get equal save
            // dates and, when new, equal creation dates.
            LocalDateTime now = LocalDateTime.now();
            for (AbstractGame game : games) {
                game.setOwner(owner);
                // A creation date set by an earlier save is kept; only the last save date moves
                // forward.
                if (game.getCreationDate() == null) {
                    game.setCreationDate(now);
                }
                game.setLastSaveDate(now);
                // New players are persisted first, so that games sharing a player share its row.
                Stream.concat(Stream.of(owner), game.getPlayers().stream()).filter(p -> p.getId() == 0)
                        .forEach(em::persist);
                // merge rather than persist, so a game loaded earlier and saved again updates its
                // row instead of inserting a second one.
                em.merge(game);
            }
            transaction.commit();
        } finally {
            // Still active here only if commit was not reached, for example when persist or merge
            // threw; the rollback then discards every game of the call while the exception keeps
            // propagating.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            em.close();
        }
    }
}
