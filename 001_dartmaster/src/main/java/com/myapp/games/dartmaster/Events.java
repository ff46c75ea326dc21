/*
 * Turns an event ID plus its arguments into a readable sentence, and defines the callback
 * interface that receives those same IDs and arguments. The argument array is handed straight to
 * String.format, so each event's arguments must match the order and types its pattern expects. For
 * example, the session-points event takes the points first and the player names second.
 */
package com.myapp.games.dartmaster;

import java.io.Serializable;

/**
 * Represents events that happen in relation to games.
 * 
 * Convenience class for adding easier events to listeners and increasing type safety for string naming of events.
 * 
 */
public class Events {
	public static final String EVENT_GAME_STARTED = "gameStarted";
	public static final String EVENT_MOVE_SUBMITTED = "moveSubmitted";
	public static final String EVENT_ROUND_FINISHED = "roundFinished";
	public static final String EVENT_ROUND_STARTED = "roundStarted";
	public static final String EVENT_GAME_OVER = "gameOver";
	public static final String EVENT_GAME_SESSION_POINTS_ADDED = "gameSessionPointsAdded";
	public static final String EVENT_GAME_UNDO = "gameUndo";
	public static final String EVENT_CRICKET_FIELD_CLOSED = "cricketFieldClosed";
	public static final String EVENT_CRICKET_SCORING = "cricketScoring";

	/**
	 * Any ID not handled by a case throws UnsupportedOperationException, so every new event
	 * constant needs a case added here.
	 */
	public static String eventToString(String event, Serializable... args) {
		switch (event) {

		case EVENT_GAME_STARTED:
			return String.format("New game started with %s.", args);

		case EVENT_GAME_OVER:
			return String.format("Game over. %s won.", args);

		// AbstractGame sends this event with negative points when a finished game is undone. For
		// example, points -3 produces the "removed" wording, and 3 produces the "added" wording.
		case EVENT_GAME_SESSION_POINTS_ADDED:
			int points = ((Number) args[0]).intValue();
			if (points < 0) {
				return String.format("%s session points were removed from %s. (Undo move)", args);
			} else {
				return String.format("%s session points were added to %s.", args);
			}

		case EVENT_ROUND_STARTED:
			return String.format("Round %d started.", args);

		case EVENT_MOVE_SUBMITTED:
			return String.format("%s submitted move %s.", args);

		case EVENT_ROUND_FINISHED:
			return String.format("Round %d finished.", args);

		case EVENT_CRICKET_FIELD_CLOSED:
			return String.format("%s closed %s.", args);

		// The sign is read from the second argument here, because the first argument fills the
		// leading name slot.
		case EVENT_CRICKET_SCORING:
			points = ((Number) args[1]).intValue();
			if (points < 0) {
				return String.format("%s dropped %d score points. (Undoing %s move.)", args);
			} else {
				return String.format("%s received %d score points from %s.", args);
			}

		case EVENT_GAME_UNDO:
			// The pattern has no placeholders, so String.format ignores any arguments passed.
			return String.format("A move was taken back.", args);

		default:
			throw new UnsupportedOperationException(event);
		}
	}

	public interface Listener extends Serializable {

		/**
		 * Fired when an event occurs.
		 * 
		 * @param event
		 *            Event ID.
		 * @param args
		 *            Event parameters.
		 */
		public void onEvent(String event, Serializable... args);
	}
}
