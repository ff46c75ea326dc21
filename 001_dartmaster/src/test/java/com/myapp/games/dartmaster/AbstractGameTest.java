/*
 * Tests the game flow that X01Game and Cricket share: turn order, round limits, session points
 * handed out at game end, restarting, undo and redo through the last undone move, and the event
 * text built by Events. The three Player fields are reused across the games of a single test, so
 * session points earned in one game count in the next game of that test.
 */
package com.myapp.games.dartmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractGameTest {

    private final Player alice = new Player("Alice");
    private final Player bob = new Player("Bob");
    private final Player carol = new Player("Carol");

    /**
     * Parses each string with Move.parse and submits them in order, each for whichever player is
     * current at that point.
     */
    private static void moves(AbstractGame game, String... moves) {
        Arrays.stream(moves).map(Move::parse).forEach(game::makeMove);
    }

    @Test
    void turnsRoundsRoundLimitSessionPointsAndRestart() {
        X01Game game = new X01Game();
        // With a limit of 2, the game ends after the last player's move in round 2 even though
        // nobody reached 0.
        game.setRoundLimit(2);
        game.init(alice, bob, carol);
        assertEquals(0, game.getSessionRanking(alice));
        moves(game, "T20");
        assertSame(bob, game.getCurrentPlayer());
        assertEquals(Arrays.asList(bob, carol), game.getRemainingPlayersInRound());
        // An empty string is a move with no darts; carol's empty move finishes round 1 and hands
        // the turn back to alice.
        moves(game, "20", "");
        assertEquals(2, game.getRound());
        assertSame(alice, game.getCurrentPlayer());
        // In round 2 alice misses, bob hits T20 and carol misses, which finishes the round and
        // with it the game.
        moves(game, "", "T20", "");
        assertTrue(game.isGameOver());
        assertFalse(game.isRunning());
        assertEquals("2", game.getRoundDisplayString());
        assertNull(game.getCurrentPlayer());
        assertEquals(Collections.emptyList(), game.getRemainingPlayersInRound());
        // Once the game is over, any further move throws.
        assertThrows(RuntimeException.class, () -> game.makeMove(new Move()));
        // bob 421, alice 441, carol 501
        assertEquals(Arrays.asList(3, 5, 1), Arrays.asList(alice.getSessionScore(), bob.getSessionScore(),
                carol.getSessionScore()));
        // Bob has the most session points and is ranked 1, alice with 3 is ranked 2 and carol with
        // 1 is ranked 3.
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(game.getSessionRanking(alice), game.getSessionRanking(bob),
                game.getSessionRanking(carol)));

        // The expected order puts carol, last in the finished game, first, followed by alice and
        // bob.
        game.restartGame();
        assertEquals(Arrays.asList(carol, alice, bob), game.getPlayers());
        assertTrue(game.isRunning());
        assertEquals(1, game.getRound());
        assertEquals(501, game.getScore(bob));
        // A restart leaves no history to undo, and restarting a game that is still running throws.
        assertFalse(game.isUndoPossible());
        assertThrows(RuntimeException.class, game::restartGame);
    }

    @Test
    void sessionPointsPerRankAndTiedRankings() {
        // Two players earn 1 and 0 points and four earn 7, 5, 3 and 1, best rank first; the
        // three-player game in the test above gave 5, 3 and 1.
        assertEquals(Arrays.asList(1, 0), AbstractGame.getScorePointsForEndGameRankings(2));
        assertEquals(Arrays.asList(7, 5, 3, 1), AbstractGame.getScorePointsForEndGameRankings(4));
        Cricket game = new Cricket();
        game.init(alice, bob, carol);
        // Equal session points share rank 1, and carol is ranked 3, not 2, so a tie uses up the
        // rank after it.
        alice.incrementSessionScore(3);
        bob.incrementSessionScore(3);
        assertEquals(Arrays.asList(1, 1, 3), Arrays.asList(game.getSessionRanking(alice), game.getSessionRanking(bob),
                game.getSessionRanking(carol)));
        // A game cannot start without players.
        assertThrows(RuntimeException.class, () -> game.init(new ArrayList<>()));
    }

    @Test
    void undoAndRedoWalkTheHistory() {
        X01Game game = new X01Game();
        game.init(alice, bob);
        // The test checks identity with assertSame, so redo must hand back the very Move objects
        // that were undone.
        Move first = Move.parse("T20");
        Move second = Move.parse("19");
        game.makeMove(first);
        game.makeMove(second);
        game.undoMove();
        // Two undos reach the start of the game; a third undo with no history left does not fail
        // and leaves alice current.
        game.undoMove();
        assertFalse(game.isUndoPossible());
        assertSame(first, game.getLastUndoneMove());
        assertEquals(501, game.getScore(alice));
        game.undoMove();
        assertSame(alice, game.getCurrentPlayer());

        // Redo replays the last undone move as a new move; the move undone before it then becomes
        // the last undone one, and after the final redo none is left: alice 501 - 60 = 441, bob
        // 501 - 19 = 482, round 2.
        game.makeMove(game.getLastUndoneMove());
        assertSame(second, game.getLastUndoneMove());
        game.makeMove(game.getLastUndoneMove());
        assertNull(game.getLastUndoneMove());
        assertEquals(441, game.getScore(alice));
        assertEquals(482, game.getScore(bob));
        assertEquals(2, game.getRound());
    }

    @Test
    void undoAndRedoInAOnePlayerGame() {
        // With one player every move finishes a round, so undo also has to take the round back
        // from 2 to 1.
        X01Game game = new X01Game();
        game.init(alice);
        moves(game, "T20");
        game.undoMove();
        assertEquals(501, game.getScore(alice));
        assertEquals(1, game.getRound());
        game.makeMove(game.getLastUndoneMove());
        assertEquals(441, game.getScore(alice));
        assertEquals(2, game.getRound());
    }

    @Test
    void undoingTheFinalMoveTakesBackSessionPoints() {
        X01Game game = new X01Game();
        // Starting at 60, bob's T20 takes exactly 60 and ends the game in round 1, with alice
        // second on her empty move.
        game.setInitialScore(60);
        game.init(alice, bob, carol);
        moves(game, "", "T20");
        assertEquals(5, bob.getSessionScore());
        assertEquals(3, alice.getSessionScore());
        // Undoing the finishing move removes the session points again and reopens the game with
        // bob to throw.
        game.undoMove();
        assertEquals(0, bob.getSessionScore());
        assertEquals(0, alice.getSessionScore());
        assertTrue(game.isRunning());
        assertSame(bob, game.getCurrentPlayer());
    }

    @Test
    void eventsOfAGameAsText() {
        List<String> log = new ArrayList<>();
        Cricket game = new Cricket();
        game.setAimingAt(Arrays.asList(Field.F20));
        // The listener turns each event into text, so the expected log below is the full sequence
        // of events in order.
        game.addEventListener((event, args) -> log.add(Events.eventToString(event, args)));
        game.init(alice, bob);
        // A single move of two darts: T20 closes 20, the only aimed field, and the extra single
        // gives bob 20 points, which ends the game for alice.
        moves(game, "T20, 20");
        game.undoMove();
        moves(game, "", "");
        assertEquals(Arrays.asList("New game started with Alice, Bob.", "Round 1 started.",
                "Alice submitted move T20, 20.", "Alice closed 20.", "Bob received 20 score points from Alice.",
                "Game over. Alice won.", "1 session points were added to Alice.",
                "A move was taken back.", "-1 session points were removed from Alice. (Undo move)",
                "Bob dropped -20 score points. (Undoing Alice move.)",
                "Alice submitted move .", "Bob submitted move .", "Round 1 finished.", "Round 2 started."), log);
        // An event name that Events does not know throws instead of producing text.
        assertThrows(UnsupportedOperationException.class, () -> Events.eventToString("unknown"));
    }
}
