/*
 * Exercises the navigation bar on a running program: the game log and statistics popups, switching
 * among the session's games, and logging in and out with games saved across a full program
 * restart. startGame opens the config page, picks a mode by row (the assertions show 0 is Cricket
 * and 1 is X01) and submits the default settings.
 */
package com.myapp.games.dartmaster.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.web.pages.CricketGamePage;
import com.myapp.games.dartmaster.web.pages.GameConfigPage;
import com.myapp.games.dartmaster.web.pages.X01GamePage;
import com.myapp.games.dartmaster.x01.X01Game;

import org.apache.wicket.util.tester.FormTester;
import org.junit.jupiter.api.Test;

class NavBarPanelTest extends WebTestSupport {

	private void startGame(int mode) {
		tester.startPage(GameConfigPage.class);
		tester.clickLink("form:modes:mode:" + mode + ":button", true);
		tester.newFormTester("form").submit();
	}

	/**
	 * In X01, row 1 is the 20, so this move takes the current player from 501 to 441.
	 */
	private void throwTriple20() {
		tester.clickLink("move:field:1:triple", true);
		tester.clickLink("move:submit", true);
	}

	private void login(String name) {
		FormTester form = tester.newFormTester("navbar:login");
		form.setValue("name", name);
		form.submit();
	}

	@Test
	void showsTheGameLog() {
		startGame(1);
		throwTriple20();
		tester.clickLink("navbar:log", true);
		tester.assertComponentOnAjaxResponse("popup");
		String response = tester.getLastResponseAsString();
		assertTrue(response.contains("New game started with Alice, Bob, Carol."));
		assertTrue(response.contains("Alice submitted move T20."));
	}

	@Test
	void showsAPlayersStatistics() {
		startGame(1);
		throwTriple20();
		// The statistics link sits inside the board's name panel; the popup shows the formatted
		// statistics, with the 60-point move written as T20.
		tester.clickLink("board:player:0:playerName:statistics", true);
		tester.assertComponentOnAjaxResponse("popup");
		String response = tester.getLastResponseAsString();
		assertTrue(response.contains("Statistics of Alice"));
		assertTrue(response.contains("Moves made: 1"));
		assertTrue(response.contains("Best move: 60 (T20)"));
	}

	@Test
	void logsOutSavingTheGamesAndLogsInAgainAfterARestart() {
		// Logging in after a Cricket game lands on the config page with no current game. The next
		// X01 game has Dora added as a fourth player. Logout empties the session's game list and
		// hides the logout link.
		startGame(0);
		login("Dora");
		tester.assertRenderedPage(GameConfigPage.class);
		assertFalse(session().hasGame());
		tester.assertModelValue("navbar:player", "Dora");
		startGame(1);
		assertEquals("Alice, Bob, Carol, Dora", AbstractGame.playerNames(session().getCurrentGame().getPlayers()));
		throwTriple20();
		startGame(0);
		throwTriple20();
		tester.clickLink("navbar:logout");
		tester.assertRenderedPage(GameConfigPage.class);
		assertEquals(0, session().listAvailableGames().size());
		tester.assertInvisible("navbar:logout");

		// The restart builds a fresh context and tester on the same named in-memory database.
		// Logging in as "dora" brings back both saved games, with the X01 game at row 0 and Alice
		// still at 441.
		stopProgram();
		startProgram();
		tester.startPage(GameConfigPage.class);
		login("dora");
		assertEquals(2, session().listAvailableGames().size());
		tester.assertModelValue("navbar:game:0:select:name", "X01Game: Alice, Bob, Carol, Dora");
		tester.clickLink("navbar:game:0:select");
		tester.assertRenderedPage(X01GamePage.class);
		tester.assertLabel("board:player:0:score", "441");
		throwTriple20();
		tester.assertLabel("board:player:1:score", "441");
	}

	@Test
	void switchesAmongTheSessionsGames() {
		// Each time, row 1 holds the game not currently shown, and selecting it makes that exact
		// game object current again.
		startGame(0);
		AbstractGame cricket = session().getCurrentGame();
		startGame(1);
		X01Game x01 = (X01Game) session().getCurrentGame();
		throwTriple20();
		tester.assertModelValue("navbar:game:1:select:name", "Cricket: Alice, Bob, Carol");
		tester.clickLink("navbar:game:1:select");
		tester.assertRenderedPage(CricketGamePage.class);
		assertSame(cricket, session().getCurrentGame());
		tester.clickLink("navbar:game:1:select");
		tester.assertRenderedPage(X01GamePage.class);
		assertSame(x01, session().getCurrentGame());
		tester.assertLabel("board:player:0:score", "441");
	}
}
