/*
 * Renders a player's board name as an Ajax link whose text comes from the shared models' player
 * name model. A click formats the player's statistics into plain text and hands it to
 * DartsUtil.showTextPopup, which sends it to the page for display in its popup. The statistics are
 * read at click time, so the popup reflects moves made since the panel was rendered.
 */
package com.myapp.games.dartmaster.web.panels;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.StatisticsCollector;
import com.myapp.games.dartmaster.web.models.AbstractGameModels;
import com.myapp.games.dartmaster.web.util.DartsUtil;

import java.util.stream.Collectors;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * The name of a player on the board, with ranking and session points; a click shows the player's
 * statistics in the page's popup.
 */
public class BoardPlayerNamePanel extends Panel {

	public BoardPlayerNamePanel(String id, IModel<Player> playerModel, AbstractGameModels models) {
		super(id);
		AjaxLink<Void> statisticsLink = new AjaxLink<Void>("statistics") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				// The player is fetched from the model on each click rather than captured at
				// construction, so a changed model object is honoured.
				Player player = playerModel.getObject();
				DartsUtil.showTextPopup(this, "Statistics of " + player.getName(), statisticsText(player.getStatistics()), target);
			}
		};
		statisticsLink.add(new Label("name", models.playerNameModel(playerModel)));
		add(statisticsLink);
	}

	/**
	 * Builds one line per figure, joined with newlines so the popup's multi-line label shows one
	 * per row. Field hits become a single comma-separated "field: count" line in the map's own
	 * iteration order; an empty map gives "Hits per field: " with nothing after it.
	 */
	private static String statisticsText(StatisticsCollector statistics) {
		String fieldHits = statistics.getFieldHits().entrySet().stream()
				.map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(", "));
		return String.join("\n",
				"Moves made: " + statistics.getMovesMade(),
				"Darts hit: " + statistics.getDartsHit(),
				"Moves with hits: " + statistics.getSomethingHit(),
				"Moves without hits: " + statistics.getNothingHit(),
				"Longest series of moves with hits: " + statistics.getLongestHitSeries(),
				"Longest series of moves without hits: " + statistics.getLongestNoHitSeries(),
				"Best move: " + statistics.getBestMove() + " (" + statistics.getBestMoveString() + ")",
				"Hits per field: " + fieldHits);
	}
}
