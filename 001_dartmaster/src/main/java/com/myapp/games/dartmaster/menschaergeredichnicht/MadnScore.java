/*
 * Holds one player's three position values, each starting at -1, read and written by index 0 to 2;
 * any other index throws ArrayIndexOutOfBoundsException. equals and hashCode both use the player
 * and the contents of the positions, so two scores for the same player with the same positions are
 * equal and hash alike.
 */
package com.myapp.games.dartmaster.menschaergeredichnicht;

import com.myapp.games.dartmaster.Player;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Getter;

public final class MadnScore implements Serializable {
	private static final long serialVersionUID = -2921161460736769587L;

	@Getter
	private final Player player;

	private final int[] positions = new int[] { -1, -1, -1 };

	public MadnScore(Player player) {
		this.player = player;
	}

	public int getPosition(int index) {
		return positions[index];
	}

	public void setPosition(int index, int position) {
		this.positions[index] = position;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof MadnScore))
			return false;
		final MadnScore other = (MadnScore) o;
		final Object thisPlayer = this.getPlayer();
		final Object otherPlayer = other.getPlayer();
		if (thisPlayer == null ? otherPlayer != null : !thisPlayer.equals(otherPlayer))
			return false;
		if (!Arrays.equals(this.positions, other.positions))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The constants only mix the parts; whatever changes here must keep using exactly the
		// fields equals compares.
		final int PRIME = 59;
		int result = 1;
		final Object player = this.getPlayer();
		result = result * PRIME + (player == null ? 43 : player.hashCode());
		result = result * PRIME + Arrays.hashCode(this.positions);
		return result;
	}

}
