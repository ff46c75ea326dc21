package com.myapp.games.dartmaster.util;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Move;

public interface GameAction {

	/**
	 * Applies one player's move to the game's state.
	 */
	void act(AbstractGame game, Move move);

	/**
	 * Undo the move that has previously been applied to the game
	 */
	default void undo(AbstractGame game, Move move) {
		// Actions that support undo must override this; the default always throws.
		throw new UnsupportedOperationException("not yet implemented");
	}
}
