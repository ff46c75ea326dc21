/*
 * Checks the statistics that X01Game collects for each player on every move, by playing five moves
 * for alice with an empty move for bob after each one.
 */
package com.myapp.games.dartmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatisticsCollectorTest {

    @Test
    void collectsEveryMoveOfAPlayer() {
        Player alice = new Player("Alice");
        Player bob = new Player("Bob");
        X01Game game = new X01Game();
        game.init(alice, bob);
        // Seven darts land over the five moves, while field hits weigh each dart by its factor: 20
        // gets 3 + 1 + 1 + 3 = 8 and 5 gets 2 + 1 + 1 = 4.
        Arrays.asList("T20, 20", "", "D5", "5, 5", "20, T20")
                .forEach(move -> {
                    game.makeMove(Move.parse(move));
                    game.makeMove(new Move());
                });

        StatisticsCollector stats = alice.getStatistics();
        assertEquals(5, stats.getMovesMade());
        assertEquals(7, stats.getDartsHit());
        assertEquals(1, stats.getNothingHit());
        assertEquals(4, stats.getSomethingHit());
        // The last three moves all hit, giving a hit series of 3; the single empty move is the
        // only miss.
        assertEquals(3, stats.getLongestHitSeries());
        assertEquals(1, stats.getLongestNoHitSeries());
        // The first and the last move both score 80; the expected string is the first, so a later
        // equal move does not replace it.
        assertEquals(80, stats.getBestMove());
        assertEquals("T20, 20", stats.getBestMoveString());
        assertEquals(Map.of(Field.F20, 8, Field.F5, 4), stats.getFieldHits());

        // bob submits only empty moves, so all five are misses in one series and his best move
        // stays 0, as for a player who never moved.
        StatisticsCollector none = bob.getStatistics();
        assertEquals(5, none.getNothingHit());
        assertEquals(5, none.getLongestNoHitSeries());
        assertEquals(0, none.getLongestHitSeries());
        assertEquals(0, none.getBestMove());
        assertEquals(0, new Player("Carol").getStatistics().getBestMove());
    }
}
