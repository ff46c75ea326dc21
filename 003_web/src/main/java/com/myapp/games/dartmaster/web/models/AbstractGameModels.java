/*
 * Builds Wicket models for a game page around one root game model, which by default is the game
 * currently set in the DartSession. Most models are lambdas that re-read the root model on each
 * getObject, so they follow the session's current game without being replaced. currentPlacements
 * instead caches its value until detach. The nullSafe helpers turn a missing game or a null
 * extracted value into a fallback, which is null unless one is given. The only state held here is
 * the list of darts in the current move, read by both currentMove and allowedToThrowDarts.
 */
package com.myapp.games.dartmaster.web.models;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Dart;
import com.myapp.games.dartmaster.web.DartSession;
import com.myapp.games.dartmaster.web.pages.AbstractGamePage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.util.ListModel;

public class AbstractGameModels implements Serializable {

	/** the game which is "linked" to the session (via {@link DartSession}). */
	protected static final IModel<AbstractGame> SESSION_GAME_MODEL = () -> {
		// Evaluated on every getObject. hasGame is checked first because getCurrentGame throws
		// IllegalStateException when no game is set.
		final DartSession dartSession = DartSession.get();
		if (!dartSession.hasGame()) {
			return null;
		} else {
			return dartSession.getCurrentGame();
		}
	};

	/**
	 * Source for the game-derived models here; subclasses pass in a model narrowed to their own
	 * game type.
	 */
	private final IModel<? extends AbstractGame> rootGameModel;
	/**
	 * Darts of the move in progress; this list lives in this models object, not in the game.
	 */
	protected final IModel<List<Dart>> currentMoveModel = new ListModel<>(new ArrayList<>());

	public AbstractGameModels(IModel<? extends AbstractGame> rootGameModel) {
		this.rootGameModel = rootGameModel;
	}

	public AbstractGameModels() {
		this(SESSION_GAME_MODEL);
	}

	public IModel<Player> sessionPlayer() {
		// Null-safe on the session player, so sessionPlayerName yields null when nobody is logged
		// in.
		return () -> nullSafe(DartSession.get(), DartSession::getSessionPlayer);
	}

	public IModel<String> sessionPlayerName() {
		return () -> nullSafeM(sessionPlayer(), Player::getName);
	}

	public IModel<String> playerNameModel(IModel<Player> playerModel) {
		return () -> {
			final Player player = playerModel.getObject();
			final AbstractGame game = game().getObject();
			final int totalRanking = game.getSessionRanking(player);
			String playerString = player.getName();
			// With ranking 2 and session score 5, a player named X reads "2. X (5)"; a ranking of
			// 0 or less shows only the name.
			if (totalRanking > 0) {
				playerString = totalRanking + ". " + playerString + " (" + player.getSessionScore() + ")";
			}
			return playerString;
		};
	}

	public IModel<String> pageTitle(Component component) {
		return () -> {
			Page p = component.getPage();
			// The page is looked up on every read, so the component must already be in a page when
			// the model is read; a page that is not an AbstractGamePage gives null.
			return (p instanceof AbstractGamePage) ? ((AbstractGamePage) p).getMessage() : null;
		};
	}

	public IModel<? extends AbstractGame> game() {
		return rootGameModel;
	}

	public IModel<String> currentRound() {
		return () -> nullSafeM(rootGameModel, (game) -> {
			final int limit = game.getRoundLimit();
			String labelText = game.getRoundDisplayString();
			// A round display of "3" with limit 20 gives "3 / 20"; a limit of 0 or less adds no
			// suffix.
			if (limit > 0) {
				labelText += " / " + limit;
			}
			return labelText;
		});
	}

	public IModel<String> currentState() {
		return () -> nullSafeM(rootGameModel, (game) -> {
			if (game.isGameOver()) {
				// Placement 1 holds the winners, several on a tie, joined with commas.
				final String winners = game.getCurrentPlacements().get(1).stream().map(Player::getName).collect(Collectors
						.joining(", "));
				return "Game over. Winner: " + winners;
			} else {
				final Player currentPlayer = game.getCurrentPlayer();
				return currentPlayer.getName() + "'s turn";
			}
		});
	}

	public IModel<Player> currentPlayer() {
		return () -> nullSafeM(rootGameModel, AbstractGame::getCurrentPlayer);
	}

	public IModel<String> currentPlayerName() {
		return () -> nullSafeM(currentPlayer(), Player::getName);
	}

	public IModel<List<String>> gameEventLog() {
		return () -> DartSession.get().getRecordedGameEvents();
	}

	public IModel<Map<Integer, List<Player>>> currentPlacements() {
		// Caches the placement map until detach, so repeated reads in one request call
		// getCurrentPlacements once; no game or a null map gives an empty map.
		return new LoadableDetachableModel<Map<Integer, List<Player>>>() {
			@Override
			protected Map<Integer, List<Player>> load() {
				return nullSafeM(rootGameModel, AbstractGame::getCurrentPlacements, Collections.emptyMap());
			}
		};
	}

	public IModel<List<Dart>> currentMove() {
		return currentMoveModel;
	}

	public IModel<Boolean> allowedToThrowDarts() {
		return () -> {
			final AbstractGame game = game().getObject();
			if (game == null || game.isGameOver()) {
				return false;
			}
			// With 3 darts per move, throwing is allowed while the list holds 0, 1 or 2 darts.
			int thrownDarts = currentMoveModel.getObject().size();
			return thrownDarts < game.getDartsPerMove();
		};
	}

	public IModel<List<Player>> players() {
		return () -> nullSafeM(rootGameModel, AbstractGame::getPlayers, Collections
				.emptyList());
	}

	public IModel<List<String>> playerNames() {
		return () -> nullSafeM(players(), list -> list.stream().map(Player::getName)
				.collect(Collectors.toList()), Collections.emptyList());
	}

	public IModel<List<Player>> gameLeaders() {
		// No game, or no entry under placement 1, yields an empty list instead of null.
		return () -> nullSafeM(currentPlacements(), m -> m.get(1), Collections
				.emptyList());
	}

	public IModel<List<Player>> sessionLeaders() {
		return () -> nullSafeM(players(), players -> {
			// Every player with the top session score is returned, so a tie gives several leaders;
			// the -1 default only applies to an empty list, where the filter yields nothing.
			int highestSessionScore = players.stream().mapToInt(Player::getSessionScore).max().orElse(-1);
			return players.stream().filter(p -> p.getSessionScore() == highestSessionScore).collect(Collectors.toList());
		});
	}

	public IModel<Integer> roundLimit() {
		return () -> nullSafeM(rootGameModel, AbstractGame::getRoundLimit);
	}

	public IModel<Class<? extends AbstractGame>> gameType() {
		return () -> nullSafeM(rootGameModel, game -> game.getClass());
	}

	/**
	 * Calls the extractor only on a non-null object. For example, no game with fallback emptyList
	 * returns emptyList without calling the extractor.
	 */
	protected static <IN, OUT> OUT nullSafe(IN object, Function<IN, OUT> extractor, OUT fallback) {
		if (object == null) {
			return fallback;
		}
		OUT result = extractor.apply(object);
		if (result == null) {
			return fallback;
		} else {
			return result;
		}
	}

	protected static <IN, OUT> OUT nullSafe(IN object, Function<IN, OUT> extractor) {
		return nullSafe(object, extractor, null);
	}

	protected static <IN, OUT> OUT nullSafeM(IModel<IN> model, Function<IN, OUT> extractor) {
		return nullSafeM(model, extractor, null);
	}

	/**
	 * Reads the model once per call, so each evaluation of a derived lambda model triggers a fresh
	 * root getObject.
	 */
	protected static <IN, OUT> OUT nullSafeM(IModel<IN> model, Function<IN, OUT> extractor, OUT fallback) {
		return nullSafe(model.getObject(), extractor, fallback);
	}

}
