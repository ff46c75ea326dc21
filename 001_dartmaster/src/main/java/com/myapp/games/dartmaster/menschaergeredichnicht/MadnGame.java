/*
 * Sets up a game of this kind on top of AbstractGame. It creates its move action per move, and
 * initImpl rebuilds the placements map with one MadnScore per player, kept in player order, each
 * starting with every position at -1.
 */
package com.myapp.games.dartmaster.menschaergeredichnicht;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MadnGame extends AbstractGame {

	private final Map<Player, MadnScore> placements = new LinkedHashMap<>();

	@Override
	protected AbstractMoveAction newMoveAction() {
		return new MadnMoveAction();
	}

	@Override
	protected void initImpl() {
		placements.clear();
		super.getPlayers().forEach(p -> {
			placements.put(p, new MadnScore(p));
		});
	}

	@Override
	protected boolean isGameOverImpl() {
		return false;
	}

	@Override
	protected Map<Integer, List<Player>> getCurrentPlacementsImpl() {
		return null;
	}

}
