/*
 * Drives the new-game page through WicketTester: editing the player name list, switching the game
 * mode by Ajax, starting Cricket and X01 games with form settings, redirecting game pages that
 * have no game, and the standalone test page for the name list. Each test runs on a fresh program
 * from WebTestSupport, and the home page begins with the names Alice, Bob and Carol.
 */
package com.myapp.games.dartmaster.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.pages.CricketGamePage;
import com.myapp.games.dartmaster.web.pages.GameConfigPage;
import com.myapp.games.dartmaster.web.pages.X01GamePage;
import com.myapp.games.dartmaster.web.pages.test.PlayerNamesTestPage;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.TagTester;
import org.junit.jupiter.api.Test;

class GameConfigPageTest extends WebTestSupport {

	/**
	 * Copies the list so that later submissions changing the ListView's model cannot alter a
	 * result already taken.
	 */
	@SuppressWarnings("unchecked")
	private List<String> names() {
		return new ArrayList<>((List<String>) ((ListView<?>) tester.getComponentFromLastRenderedPage("form:playerNames:form:player")).getModelObject());
	}

	/**
	 * Submits the whole form through the named button inside the player list panel, so the
	 * button's handler runs after the form is processed.
	 */
	private void submit(String button) {
		tester.newFormTester("form").submit("playerNames:form:" + button);
	}

	@Test
	void editsThePlayerList() {
		tester.startPage(tester.getApplication().getHomePage());
		tester.assertRenderedPage(GameConfigPage.class);
		assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names());
		// Trace: add gives Alice, Bob, Carol, Unnamed Player 1; row 0 down gives Bob, Alice,
		// Carol, Unnamed Player 1; row 3 up gives Bob, Alice, Unnamed Player 1, Carol; removing
		// row 0 leaves Alice, Unnamed Player 1, Carol.
		submit("add");
		submit("player:0:down");
		submit("player:3:up");
		submit("player:0:remove");
		assertEquals(Arrays.asList("Alice", "Unnamed Player 1", "Carol"), names());
		FormTester form = tester.newFormTester("form");
		// The typed name is taken over along with the add button's action, so row 1 becomes Dave
		// and the newly added row is again named "Unnamed Player 1".
		form.setValue("playerNames:form:player:1:name", "Dave");
		form.submit("playerNames:form:add");
		assertEquals(Arrays.asList("Alice", "Dave", "Carol", "Unnamed Player 1"), names());

		form = tester.newFormTester("form");
		// Three invalid names, one per rule: empty (required), a leading blank, and 31 characters
		// against the 30-character limit. The failed submit leaves the list at four rows.
		form.setValue("playerNames:form:player:0:name", "");
		form.setValue("playerNames:form:player:1:name", " Dave");
		form.setValue("playerNames:form:player:2:name", "C".repeat(31));
		form.submit("playerNames:form:add");
		tester.assertErrorMessages("'name' is required.", "Player names must not start or end with a blank.",
				"The value of 'name' is not between 1 and 30 characters long.");
		assertEquals(4, names().size());

		form = tester.newFormTester("form");
		form.setValue("playerNames:form:player:0:name", "Alice");
		form.setValue("playerNames:form:player:1:name", "alice");
		form.setValue("playerNames:form:player:2:name", "Carol");
		// Names that differ only in case count as duplicates, so the default submit stays on the
		// config page, creates no game and renders the error into the page.
		form.submit();
		tester.assertErrorMessages("Player names must be unique but aren't!");
		tester.assertRenderedPage(GameConfigPage.class);
		assertFalse(session().hasGame());
		assertTrue(tester.getLastResponseAsString().contains("Player names must be unique"));
	}

	@Test
	void switchesTheModeByAjax() {
		tester.startPage(GameConfigPage.class);
		tester.assertVisible("form:cricket");
		tester.assertInvisible("form:x01");
		// Row 1 of the mode buttons is X01. The Ajax response must carry both the X01 settings and
		// the mode bar, in which the clicked button then has the class btn-primary.
		tester.clickLink("form:modes:mode:1:button", true);
		tester.assertComponentOnAjaxResponse("form:x01");
		tester.assertComponentOnAjaxResponse("form:modes");
		tester.assertVisible("form:x01");
		tester.assertInvisible("form:cricket");
		String buttonId = tester.getComponentFromLastRenderedPage("form:modes:mode:1:button").getMarkupId();
		assertTrue(TagTester.createTagByAttribute(tester.getLastResponseAsString(), "id", buttonId)
				.getAttributeContains("class", "btn-primary"));
	}

	@Test
	void startsACricketGameWithItsSettings() {
		tester.startPage(GameConfigPage.class);
		// Rows 6 and 7 of the offered field list are clicked before submit, and the game's aim set
		// is then checked against the exact expected fields.
		tester.clickLink("form:cricket:fields:field:6:link", true);
		tester.clickLink("form:cricket:fields:field:7:link", true);
		FormTester form = tester.newFormTester("form");
		form.setValue("dartsPerMove", "2");
		form.setValue("limit", "5");
		form.setValue("cricket:cutThroat", false);
		form.setValue("cricket:hitCountTarget", "2");
		form.submit();
		tester.assertRenderedPage(CricketGamePage.class);
		Cricket game = (Cricket) session().getCurrentGame();
		assertEquals(EnumSet.of(Field.BULL, Field.F20, Field.F19, Field.F18, Field.F17, Field.F16, Field.F14), game.getAimingAt());
		assertFalse(game.isCutThroat());
		assertEquals(2, game.getHitCountTarget());
		assertEquals(2, game.getDartsPerMove());
		assertEquals(5, game.getRoundLimit());
		// Row 2 of the board shows Carol, so the game keeps the configured name order; her Cricket
		// score starts at 0.
		tester.assertLabel("board:player:2:playerName:statistics:name", "Carol");
		tester.assertLabel("board:player:2:score", "0");
	}

	@Test
	void startsAnX01GameWithItsSettings() {
		tester.startPage(GameConfigPage.class);
		tester.clickLink("form:modes:mode:1:button", true);
		FormTester form = tester.newFormTester("form");
		// 5001 is one over the initial score limit and 6 is one over the darts-per-move limit.
		// After each failed submit a fresh FormTester is used, and the last submit changes only
		// dartsPerMove to 3 while the earlier 301 and double-in values carry through.
		form.setValue("x01:initialScore", "5001");
		form.submit();
		tester.assertErrorMessages("The value of 'initialScore' must be between 1 and 5000.");
		form = tester.newFormTester("form");
		form.setValue("dartsPerMove", "6");
		form.setValue("x01:initialScore", "301");
		form.setValue("x01:doubleIn", true);
		form.submit();
		tester.assertErrorMessages("The value of 'dartsPerMove' must be between 1 and 5.");
		form = tester.newFormTester("form");
		form.setValue("dartsPerMove", "3");
		form.submit();
		tester.assertRenderedPage(X01GamePage.class);
		X01Game game = (X01Game) session().getCurrentGame();
		assertEquals(301, game.getInitialScore());
		assertTrue(game.isDoubleIn());
		assertFalse(game.isDoubleOut());
		// The X01 score starts at the initial score, and the header names both the score and the
		// double-in option.
		tester.assertLabel("board:player:0:score", "301");
		tester.assertLabel("headerTitle", "DartMaster: 301 Dbl.In");
	}

	@Test
	void gamePagesWithoutAGameGoToTheNewGamePage() {
		// With no current game in the session, both game pages send the browser to the config
		// page.
		tester.startPage(CricketGamePage.class);
		tester.assertRenderedPage(GameConfigPage.class);
		tester.startPage(X01GamePage.class);
		tester.assertRenderedPage(GameConfigPage.class);
	}

	@Test
	void playerListPanelHasATestPage() {
		// The mounted path of the standalone page. After add, the new name "Unnamed Player 1"
		// appears at row index 3.
		tester.executeUrl("test-PlayerNamesListPanel");
		tester.assertRenderedPage(PlayerNamesTestPage.class);
		tester.newFormTester("playerNames:form").submit("add");
		tester.assertModelValue("playerNames:form:player:3:name", "Unnamed Player 1");
	}
}
