package com.myapp.games.dartmaster;

import com.myapp.games.dartmaster.util.Field;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains some default constants used in the games.
 * 
 */
public interface Defaults {

	/**
	 * Sum of value of all hits of the player to reach.
	 * <p>
	 * For instance, if the hit count limit is '3' in Cricket and a player has got 3 S-12 hits, he finished.
	 */
	public static final int DEFAULT_HITCOUNT_TARGET = 3;

	/**
	 * Default range of fields to participate in the game.
	 */
	@SuppressWarnings("unchecked")
	public static final List<Field> DEFAULT_FIELDS = Collections.unmodifiableList(Arrays.asList(Field.BULL, Field.F20,
			Field.F19, Field.F18, Field.F17, Field.F16, Field.F15));

	/**
	 * Initial value of AbstractGame.dartsPerMove.
	 */
	public static final int DEFAULT_ARROWS_PER_MOVE = 3;

	/**
	 * Initial value of AbstractGame.roundLimit, where a limit of 0 or less means no limit.
	 */
	public static final int DEFAULT_ROUND_LIMIT = 20;
}
