/*
 * Each time the owning row renders, compares its player by identity with the current player and
 * checks membership in the game and session leader collections, adding one class per match. A
 * player can carry all three classes at once.
 */
package com.myapp.games.dartmaster.web.util;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.web.models.AbstractGameModels;

import java.util.Set;

import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.model.IModel;

/**
 * Marks a board row with "currentPlayer", "gameLeader" and "sessionLeader" as they apply to its
 * player.
 */
public class BoardClassAttributeModifier extends ClassAttributeModifier {
	private final IModel<Player> playerModel;
	private final AbstractGameModels models;

	public BoardClassAttributeModifier(IModel<Player> playerModel, AbstractGameModels models) {
		this.playerModel = playerModel;
		this.models = models;
	}

	@Override
	protected Set<String> update(Set<String> oldClasses) {
		Player player = playerModel.getObject();
		if (player == models.currentPlayer().getObject()) {
			oldClasses.add("currentPlayer");
		}
		if (models.gameLeaders().getObject().contains(player)) {
			oldClasses.add("gameLeader");
		}
		if (models.sessionLeaders().getObject().contains(player)) {
			oldClasses.add("sessionLeader");
		}
		return oldClasses;
	}
}
