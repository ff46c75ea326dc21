/*
 * Adds Cricket-specific models on top of the general game models. By default they are rooted at
 * the session's game narrowed to Cricket, so with any other game type every model here sees no
 * game. The same root model is kept twice, as the base class's generic root and as cricketModel,
 * which gives typed access to Cricket methods. The list models cache until detach and fall back to
 * empty lists, while the score model falls back to null.
 */
package com.myapp.games.dartmaster.web.models;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.cricket.CricketScore;
import com.myapp.games.dartmaster.util.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

public class CricketModels extends AbstractGameModels {

	/** shortcut model to the game stored in the session (if that game is a cricket, otherwise null) */
	private static final IModel<Cricket> SESSION_CRICKET_MODEL = () -> {
		// Null both when no game is set and when the game is of another type.
		AbstractGame g = SESSION_GAME_MODEL.getObject();
		if (g instanceof Cricket) {
			return (Cricket) g;
		} else {
			return null;
		}
	};

	private final IModel<Cricket> cricketModel;

	public CricketModels() {
		this(SESSION_CRICKET_MODEL);
	}

	public CricketModels(IModel<Cricket> rootModel) {
		super(rootModel);
		this.cricketModel = rootModel;
	}

	public IModel<Cricket> cricket() {
		return cricketModel;
	}

	public IModel<CricketScore> cricketPlayerScore(IModel<Player> playerModel) {
		// The player model is read on each evaluation, so the score follows whichever player the
		// model currently holds.
		return () -> nullSafeM(cricketModel, (g) -> g.getCricketScore(playerModel
				.getObject()));
	}

	/**
	 * Pairs each player with its Cricket score in the game's player order; nothing here sorts
	 * them.
	 */
	public IModel<List<CricketPlayer>> rankings() {
		return new LoadableDetachableModel<List<CricketPlayer>>() {
			@Override
			protected List<CricketPlayer> load() {
				final Cricket c = cricketModel.getObject();
				if (c == null) {
					return Collections.emptyList();
				}
				final List<Player> players = c.getPlayers();
				// CollectionUtils.isEmpty covers both a null and an empty player list.
				if (CollectionUtils.isEmpty(players)) {
					return Collections.emptyList();
				}

				return players.stream().map(p -> new CricketPlayer(p, c.getCricketScore(p))).collect(Collectors.toList());
			}
		};
	}

	public IModel<List<Field>> aimingAt() {
		return new LoadableDetachableModel<List<Field>>() {
			@Override
			protected List<Field> load() {
				final Cricket c = cricketModel.getObject();
				if (c == null) {
					return Collections.emptyList();
				}
				final Set<Field> aimingAt = c.getAimingAt();
				if (aimingAt == null) {
					return Collections.emptyList();
				} else {
					// Copies the set into a list in the set's iteration order; a null set gives an
					// empty list.
					return new ArrayList<>(aimingAt);
				}
			}
		};
	}
}
