package com.myapp.games.dartmaster.web.models;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.CricketScore;

import java.io.Serializable;

/**
 * One row of the Cricket board: a player and the player's score.
 */
public class CricketPlayer implements Serializable {
	private final Player player;
	private final CricketScore score;

	public CricketPlayer(Player player, CricketScore score) {
		this.player = player;
		this.score = score;
	}

	public Player getPlayer() {
		return player;
	}

	public CricketScore getScore() {
		return score;
	}
}
