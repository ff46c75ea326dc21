/*
 * Move action that MadnGame.newMoveAction returns; its act and undo hooks leave the game state
 * untouched.
 */
package com.myapp.games.dartmaster.menschaergeredichnicht;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Move;

class MadnMoveAction extends AbstractGame.AbstractMoveAction {

	@Override
	protected void actImpl(AbstractGame game, Move move) {
	}

	@Override
	protected void undoImpl(AbstractGame game, Move move) {
	}

}
