/*
 * Tests Cricket with three players: closing fields by hits, cut-throat and plain point scoring,
 * when the game ends, placements with ties, and undo. The start helper sets the aimed fields and
 * the cut-throat flag before init, as the rules cannot change once a game is running.
 */
package com.myapp.games.dartmaster.cricket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Field;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CricketTest {

    private final Player alice = new Player("Alice");
    private final Player bob = new Player("Bob");
    private final Player carol = new Player("Carol");

    private Cricket start(boolean cutThroat, Field... fields) {
        Cricket game = new Cricket();
        game.setAimingAt(Arrays.asList(fields));
        game.setCutThroat(cutThroat);
        game.init(alice, bob, carol);
        return game;
    }

    private static void moves(Cricket game, String... moves) {
        Arrays.stream(moves).map(Move::parse).forEach(game::makeMove);
    }

    /**
     * Points in the fixed order alice, bob, carol, so they can be compared as a list.
     */
    private List<Integer> points(Cricket game) {
        return Arrays.asList(game.getCricketScore(alice).getPoints(), game.getCricketScore(bob).getPoints(),
                game.getCricketScore(carol).getPoints());
    }

    @Test
    void playsToTheEndAndAwardsSessionPoints() {
        Cricket game = start(true, Field.F20, Field.F19);
        // alice closes 20 with the triple, and her two extra singles add 20 each to bob and carol;
        // bob then closes 20 and carol hits it once; alice's T19 closes her last field, while the
        // 5 is not aimed at and counts for nothing.
        moves(game, "T20, 20, 20", "T20", "20", "T19, 5");
        assertEquals(Arrays.asList(0, 40, 40), points(game));
        assertEquals(Arrays.asList(Field.F20, Field.F19), game.getClosedFields(alice));
        assertTrue(game.isGameOver());
        assertFalse(game.isRunning());
        // bob ranks above carol on equal points, since he has closed 20 and carol has not.
        assertEquals(Map.of(1, List.of(alice), 2, List.of(bob), 3, List.of(carol)), game.getCurrentPlacements());
        assertEquals(Arrays.asList(5, 3, 1), Arrays.asList(alice.getSessionScore(), bob.getSessionScore(),
                carol.getSessionScore()));
        assertThrows(RuntimeException.class, () -> game.makeMove(Move.parse("20")));
    }

    @Test
    void cutThroatPunishesOnlyOpponentsWithTheFieldOpen() {
        Cricket game = start(true, Field.F20, Field.F19);
        // alice and bob close 20, carol misses, then alice's D20 scores 40 only to carol, the one
        // player with 20 still open.
        moves(game, "T20", "T20", "", "D20");
        assertEquals(Arrays.asList(0, 0, 40), points(game));
    }

    @Test
    void plainScoringPunishesEveryOpponent() {
        Cricket game = start(false, Field.F20, Field.F19);
        // The same throws without cut-throat give the 40 to bob as well, though he has closed 20.
        moves(game, "T20", "T20", "", "D20");
        assertEquals(Arrays.asList(0, 40, 40), points(game));
    }

    @Test
    void closingTakesTheHitCountTargetAndIgnoresOtherFields() {
        Cricket game = new Cricket();
        game.setAimingAt(Arrays.asList(Field.F20, Field.BULL));
        // With a target of 2, a field closes after two hits instead of three.
        game.setHitCountTarget(2);
        game.init(alice, bob);
        // alice's single 20 is one hit of two, and her 19s leave no count because 19 is not aimed
        // at; bob's Eye counts as two hits on BULL and closes it at once.
        moves(game, "20, 19, T19", "Eye");
        assertEquals(Collections.emptyList(), game.getClosedFields(alice));
        assertEquals(0, game.getCricketScore(alice).getHitCount(Field.F19));
        assertEquals(Arrays.asList(Field.BULL), game.getClosedFields(bob));
        // alice needs one more hit, so her triple closes 20 and the two spare hits give bob 20
        // each, 40 in total.
        moves(game, "T20");
        assertEquals(Arrays.asList(Field.F20), game.getClosedFields(alice));
        assertEquals(40, game.getCricketScore(bob).getPoints());
        assertThrows(IllegalArgumentException.class, () -> new Cricket().setHitCountTarget(7));
        Cricket running = game;
        // Once the game is running, its rules are fixed and changing cut-throat throws.
        assertThrows(IllegalStateException.class, () -> running.setCutThroat(false));
    }

    @Test
    void gameIsOverOnlyWhenAClosedPlayerHasTheLowestPoints() {
        Cricket game = start(true, Field.F20, Field.F19);
        moves(game, "T20, T20", "T20, T19", "");
        assertEquals(Arrays.asList(0, 60, 60), points(game));
        // bob has closed both fields but holds 60 points against alice's 0, so closing everything
        // alone does not end the game.
        assertFalse(game.isGameOver());
        moves(game, "T19");
        // alice closes 19 while holding the lowest points, 0, which ends the game.
        assertTrue(game.isGameOver());
        assertEquals(Arrays.asList(alice), game.getCurrentPlacements().get(1));
    }

    @Test
    void placementsShareARankOnATie() {
        Cricket game = start(true, Field.F20, Field.F19);
        // alice hits 20 and 19 twice each without closing either, and bob closes 20 with a single
        // triple.
        moves(game, "D20, D19", "T20", "");
        // equal closed fields, so the capped hit values decide
        assertEquals(Map.of(1, List.of(bob), 2, List.of(alice), 3, List.of(carol)), game.getCurrentPlacements());

        game = start(true, Field.F20, Field.F19);
        // Everyone closes 19 and nobody hits 20; carol's spare 19 goes only to bob, whose 19 is
        // still open at that point, as alice has already closed hers.
        moves(game, "T19", "", "T19, 19", "", "T19", "");
        // equal closed fields and hit values, so the lower points decide, and a tie shares the rank
        assertEquals(Arrays.asList(0, 19, 0), points(game));
        // The tie shares place 1 and bob follows at 2, not 3, so unlike the session ranking a
        // shared placement does not skip the next number.
        assertEquals(Map.of(1, List.of(alice, carol), 2, List.of(bob)), game.getCurrentPlacements());
    }

    @Test
    void undoGivesBackHitsAndPoints() {
        Cricket game = start(true, Field.F20, Field.F19);
        moves(game, "T20, 20", "20");
        // Each undo takes back one move and makes the player who threw it current again.
        game.undoMove();
        assertSame(bob, game.getCurrentPlayer());
        assertEquals(0, game.getCricketScore(bob).getHitCount(Field.F20));
        game.undoMove();
        assertSame(alice, game.getCurrentPlayer());
        // Undoing alice's move also takes back the 20 points it gave each opponent.
        assertEquals(Arrays.asList(0, 0, 0), points(game));
        assertEquals(0, game.getCricketScore(alice).getHitCount(Field.F20));
        moves(game, "T20, T20");
        assertEquals(Arrays.asList(0, 60, 60), points(game));
        game.undoMove();
        assertEquals(Arrays.asList(0, 0, 0), points(game));
    }
}
