/*
 * Plays whole games through the game pages. start puts a configured game into the session,
 * initialises it with players looked up or created by name and opens the page. move clicks the
 * offered field links, submits and checks that the board was repainted. The tests cover Cricket to
 * its end and a restart, an X01 game with a bust and a double-out finish, and undo and redo.
 */
package com.myapp.games.dartmaster.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.pages.CricketGamePage;
import com.myapp.games.dartmaster.web.pages.X01GamePage;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.Arrays;

import org.apache.wicket.Page;
import org.junit.jupiter.api.Test;

class GamePagesTest extends WebTestSupport {

	/**
	 * The game becomes current before init and before the page opens, so the page finds it.
	 */
	private void start(AbstractGame game, Class<? extends Page> page, String... names) {
		session().setCurrentGame(game);
		game.init(Arrays.stream(names).map(session()::lookupOrCreatePlayer).toArray(Player[]::new));
		tester.startPage(page);
	}

	/** Picks the darts ("1:triple" is the triple of the second offered field) and submits them. */
	private void move(String... darts) {
		// Called with no darts, only the submit link is clicked and an empty move is made.
		for (String dart : darts) {
			String[] parts = dart.split(":");
			tester.clickLink("move:field:" + parts[0] + ":" + parts[1], true);
		}
		tester.clickLink("move:submit", true);
		tester.assertComponentOnAjaxResponse("board");
	}

	private void score(int row, String score) {
		tester.assertLabel("board:player:" + row + ":score", score);
	}

	@Test
	void playsCricketToTheEndAndRestarts() {
		Cricket cricket = new Cricket();
		cricket.setAimingAt(Arrays.asList(Field.F20, Field.F19));
		start(cricket, CricketGamePage.class, "Alice", "Bob", "Carol");
		tester.clickLink("move:field:0:triple", true);
		tester.clickLink("move:field:0:double", true);
		// Alice picks T20, D20 and S19, after which the single links are disabled. Removing dart 1
		// (D20) moves S19 to index 1, and adding S20 gives T20, S19, S20. The extra 20 after
		// closing scores 20 for Bob and Carol.
		tester.clickLink("move:field:1:single", true);
		tester.assertDisabled("move:field:0:single");
		tester.clickLink("move:dart:1:remove", true);
		tester.assertLabel("move:dart:1:remove:text", "19");
		tester.clickLink("move:field:0:single", true);
		tester.clickLink("move:submit", true);
		score(1, "20");
		score(2, "20");
		tester.assertModelValue("move:state", "Bob's turn");
		tester.assertModelValue("board:player:0:field:0:hit:2", true);
		tester.assertModelValue("board:player:1:field:0:hit:0", false);
		// Bob's T20 closes 20 and Carol throws nothing. Alice's T19 closes 19 with one 19 over,
		// giving Bob 20 + 19 = 39 and Carol 39; the S20 adds 20 only for Carol, who has not closed
		// 20, so she ends at 59.
		move("0:triple");
		move();
		move("1:triple", "0:single");
		score(1, "39");
		score(2, "59");
		tester.assertModelValue("move:state", "Game over. Winner: Alice");
		tester.assertLabel("board:player:0:playerName:statistics:name", "1. Alice (5)");
		tester.assertInvisible("move:submit");

		tester.clickLink("move:restart", true);
		tester.assertComponentOnAjaxResponse("board");
		// After the restart the player order is reversed: Carol, Bob, Alice.
		assertEquals("Carol, Bob, Alice", AbstractGame.playerNames(cricket.getPlayers()));
		tester.assertModelValue("move:state", "Carol's turn");
		score(0, "0");
	}

	@Test
	void playsX01ThroughABustAndAFinish() {
		X01Game x01 = new X01Game();
		x01.setInitialScore(101);
		x01.setDoubleOut(true);
		start(x01, X01GamePage.class, "Alice", "Bob");
		tester.assertLabel("headerTitle", "DartMaster: 101 Dbl.Out");
		// Field row 1 is 20, so T20 takes 101 to 41. Bob's S20 gives 81. Alice's T19 (57) exceeds
		// 41 and busts, leaving 41. Row 20 is the 1, so S1 + D20 = 41 finishes on a double.
		move("1:triple");
		score(0, "41");
		move("1:single");
		move("2:triple");
		score(0, "41");
		move();
		move("20:single", "1:double");
		score(0, "0");
		score(1, "81");
		tester.assertModelValue("move:state", "Game over. Winner: Alice");
	}

	@Test
	void undoesAndRedoesMoves() {
		start(new X01Game(), X01GamePage.class, "Alice", "Bob");
		tester.assertDisabled("move:undo");
		tester.assertDisabled("move:redo");
		// Alice 501 - 120 = 381 and Bob 501 - 50 (double bull at row 0) = 451. Two undos restore
		// both 501s, and two redos replay them in order. Two moves among two players reach round 2
		// of 20.
		move("1:triple", "1:triple");
		move("0:double");
		score(1, "451");
		tester.clickLink("move:undo", true);
		tester.assertComponentOnAjaxResponse("board");
		score(1, "501");
		tester.clickLink("move:undo", true);
		score(0, "501");
		tester.assertModelValue("move:state", "Alice's turn");
		tester.assertDisabled("move:undo");
		tester.clickLink("move:redo", true);
		tester.assertComponentOnAjaxResponse("board");
		score(0, "381");
		tester.clickLink("move:redo", true);
		score(1, "451");
		tester.assertDisabled("move:redo");
		tester.assertLabel("move:round", "2 / 20");
	}
}
