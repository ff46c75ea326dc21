/*
 * Tests X01 counting: each move takes its darts off the player's score under the double-in,
 * double-out and bust rules, then placements by lowest score and the range allowed for initial
 * scores. throwMove and throwAndUndo record the current player before the move, because the move
 * hands the turn to the next player.
 */
package com.myapp.games.dartmaster.x01;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.Player;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class X01GameTest {

    private final Player alice = new Player("Alice");
    private final Player bob = new Player("Bob");

    private X01Game start(int initialScore, boolean doubleIn, boolean doubleOut, Player... players) {
        X01Game game = new X01Game();
        game.setInitialScore(initialScore);
        game.setDoubleIn(doubleIn);
        game.setDoubleOut(doubleOut);
        game.init(players);
        return game;
    }

    /** Makes the move for the current player and returns that player's score after it. */
    private static int throwMove(X01Game game, String move) {
        Player player = game.getCurrentPlayer();
        game.makeMove(Move.parse(move));
        return game.getScore(player);
    }

    /** Makes the move, undoes it and returns the score the undo gave back. */
    private static int throwAndUndo(X01Game game, String move) {
        Player player = game.getCurrentPlayer();
        game.makeMove(Move.parse(move));
        // The undo must give the turn back to the mover; otherwise the score returned would belong
        // to another player.
        game.undoMove();
        assertEquals(player, game.getCurrentPlayer());
        return game.getScore(player);
    }

    @Test
    void countsDownToAFinish() {
        X01Game game = start(101, false, false, alice, bob);
        // 101 - 60 leaves alice 41, and bob's single 20 leaves him 81.
        assertEquals(41, throwMove(game, "T20"));
        assertEquals(81, throwMove(game, "20"));
        // T10 and 11 take 41 down to exactly 0; the third dart comes after the finish and is not
        // counted.
        assertEquals(0, throwMove(game, "T10, 11, 5"));
        assertTrue(game.isGameOver());
        assertEquals(Map.of(1, List.of(alice), 2, List.of(bob)), game.getCurrentPlacements());
        assertEquals(1, alice.getSessionScore());
    }

    @Test
    void doubleInSkipsDartsBeforeTheFirstDouble() {
        X01Game game = start(101, true, false, alice, bob);
        // Without a double nothing counts, so 20 and 5 leave 101.
        assertEquals(101, throwMove(game, "20, 5"));
        throwMove(game, "");
        // Counting starts at D20, 101 - 40 - 5 = 56, and the 20 before it is dropped.
        assertEquals(56, throwMove(game, "20, D20, 5"));
        // Undo restores 101, though only part of the move counted.
        assertEquals(101, throwAndUndo(start(101, true, false, alice, bob), "20, D20, 5"));
    }

    @Test
    void doubleOutNeedsADoubleToFinish() {
        X01Game game = start(40, false, true, alice, bob);
        // The second 20 would reach 0 without a double, which busts and keeps the 20 left before
        // that dart.
        assertEquals(20, throwMove(game, "20, 20"));
        throwMove(game, "");
        // A single 19 would leave 1, which is also treated as a bust, so 20 stays.
        assertEquals(20, throwMove(game, "19"));
        throwMove(game, "");
        // D10 finishes exactly, and the 5 after it does not count.
        assertEquals(0, throwMove(game, "D10, 5"));
        assertTrue(game.isGameOver());
        // After a bust, undo gives back 40, the score before the whole move.
        assertEquals(40, throwAndUndo(start(40, false, true, alice, bob), "20, 20, 1"));
    }

    @Test
    void bustKeepsTheScoreBeforeTheBustingDart() {
        X01Game game = start(30, false, false, alice, bob);
        // 30 - 20 = 10, then the second 20 would go below 0, so the score stays 10 and the 5 after
        // the bust is ignored.
        assertEquals(10, throwMove(game, "20, 20, 5"));
        assertEquals(30, throwAndUndo(start(30, false, false, alice, bob), "20, 20, 5"));
        // A bust on the middle dart also undoes back to the starting 30.
        assertEquals(30, throwAndUndo(start(30, false, false, alice, bob), "10, 20, 1"));
    }

    @Test
    void placementsOrderByLowestScoreAndShareTies() {
        Player carol = new Player("Carol");
        X01Game game = start(101, false, false, alice, bob, carol);
        throwMove(game, "T20");
        throwMove(game, "20");
        throwMove(game, "T20");
        assertFalse(game.isGameOver());
        Map<Integer, List<Player>> placements = game.getCurrentPlacements();
        // alice and carol both stand at 41 and share place 1, bob at 81 takes place 2, and no
        // place 3 exists, so the map has two entries.
        assertEquals(Set.of(alice, carol), new HashSet<>(placements.get(1)));
        assertEquals(List.of(bob), placements.get(2));
        assertEquals(2, placements.size());
    }

    @Test
    void initialScoreMustLieBetween1And5000() {
        X01Game game = new X01Game();
        // 5000 is accepted as the upper bound, while 5001 and 0 are out of range.
        game.setInitialScore(5000);
        assertThrows(IllegalArgumentException.class, () -> game.setInitialScore(5001));
        assertThrows(IllegalArgumentException.class, () -> game.setInitialScore(0));
        game.init(Arrays.asList(alice));
        assertEquals(5000, game.getScore(alice));
        // After init the rules are fixed, and changing double-out throws.
        assertThrows(IllegalStateException.class, () -> game.setDoubleOut(true));
    }
}
