/*
 * Provides X01-specific models, rooted by default at the session's game narrowed to X01Game, or
 * null for any other game type. Each model re-reads the root on getObject. The score board falls
 * back to an empty list, while the settings models fall back to null, so their Integer and Boolean
 * results can be null when no X01 game is set.
 */
package com.myapp.games.dartmaster.web.models;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.x01.X01Game;
import com.myapp.games.dartmaster.x01.X01Score;

import java.util.Collections;
import java.util.List;

import org.apache.wicket.model.IModel;

public class X01Models extends AbstractGameModels {

	/** shortcut model to the game stored in the session (if that game is a X01, otherwise null) */
	private static final IModel<X01Game> SESSION_X01_MODEL = () -> {
		// Also null when the session holds no game.
		AbstractGame g = SESSION_GAME_MODEL.getObject();
		if (g instanceof X01Game) {
			return (X01Game) g;
		} else {
			return null;
		}
	};

	private final IModel<X01Game> rootModel;

	public X01Models() {
		this(SESSION_X01_MODEL);
	}

	public X01Models(IModel<X01Game> rootModel) {
		super(rootModel);
		this.rootModel = rootModel;
	}

	public IModel<List<X01Score>> scores() {
		return () -> nullSafeM(rootModel, X01Game::getScoreBoard, Collections
				.emptyList());
	}

	public IModel<Integer> initialScore() {
		return () -> nullSafeM(rootModel, X01Game::getInitialScore);
	}

	public IModel<Boolean> doubleIn() {
		return () -> nullSafeM(rootModel, X01Game::isDoubleIn);
	}

	public IModel<Boolean> doubleOut() {
		return () -> nullSafeM(rootModel, X01Game::isDoubleOut);
	}
}
