package com.myapp.games.dartmaster.web;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Events;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.persistence.DatabaseAccess;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.apache.wicket.injection.Injector;
import org.apache.wicket.protocol.http.WebSession;
import org.apache.wicket.request.Request;

/**
 * Per-user state: the current and known games, players keyed by lower-case name, the logged-in
 * player and a capped game log.
 */
public class DartSession extends WebSession {

	private static final Logger logger = Logger.getLogger(DartSession.class.getName() + ".GAMELOG");

	/**
	 * Keeps the latest 1000 formatted events, each prefixed with a running number and a timestamp.
	 */
	private static class GameLogListener implements Events.Listener {

		/**
		 * Never reset by trimming, so after 1001 entries the oldest kept entry starts with "2. -
		 * ".
		 */
		private final AtomicInteger counter = new AtomicInteger(1);
		private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd. MMM, HH:mm:ss");
		private final List<String> recordedGameEvents = new LinkedList<>();

		@Override
		public void onEvent(String event, Serializable... args) {
			final String formattedEvent = Events.eventToString(event, args);
			addToGameLog(formattedEvent);
		}

		public void addToGameLog(String formattedEvent) {
			final String formattedMessage = counter.getAndIncrement() + ". - " + DATE_TIME_FORMATTER.format(LocalDateTime
					.now()) + " - " + formattedEvent;
			recordedGameEvents.add(formattedMessage);
			// The log file gets the bare event, without the counter or the timestamp.
			logger.info(formattedEvent);

			// Drops the oldest entries first. On a LinkedList, remove(0) does not shift the
			// remaining elements.
			while (recordedGameEvents.size() > 1000) {
				recordedGameEvents.remove(0);
			}
		}
	}

	private final GameLogListener recordingListener = new GameLogListener();

	/** the latest game registered with {@link #setCurrentGame(AbstractGame)} */
	private AbstractGame currentGame;
	/** all games which are known to this session */
	private final Set<AbstractGame> allSessionGames = new LinkedHashSet<>();
	/** all players (including {@link #sessionPlayer}), keyed by lower-case name */
	private final Map<String, Player> knownPlayers = new LinkedHashMap<>();

	/**
	 * the logged-in player. use {@link #login(Player)} to set this field.
	 */
	private Player sessionPlayer = null;

	@Inject
	private DatabaseAccess databaseAccess;

	public DartSession(Request request) {
		super(request);
		// Without the SpringComponentInjector registered in DartApplication.init(), databaseAccess
		// would stay null.
		Injector.get().inject(this);
		recordingListener.addToGameLog("Dart session created.");
	}

	public static DartSession get() {
		return (DartSession) WebSession.get();
	}

	/**
	 * query {@link #knownPlayers} or create a new {@link Player} if no {@link Player} with that name is registered
	 * in {@link #knownPlayers}.
	 *
	 * @param name
	 * 		the player name (looked up case-insensitively)
	 * @return looked-up or newly created {@link Player} instance
	 * @see #knownPlayers
	 */
	public Player lookupOrCreatePlayer(String name) {
		// A null name throws NullPointerException. "Bob" and "bob" share one Player, which keeps
		// the spelling used first.
		final Player existingPlayer = knownPlayers.get(name.toLowerCase());
		if (existingPlayer != null) {
			return existingPlayer;
		}

		final Player newPlayer = new Player(name);
		knownPlayers.put(name.toLowerCase(), newPlayer);
		return newPlayer;
	}

	/**
	 * registers the {@link AbstractGame game} as the "current" game and adds it to {@link #allSessionGames}
	 *
	 * @param game
	 * 		the current game.
	 * @see #getCurrentGame()
	 * @see #getRecordedGameEvents()
	 */
	public void setCurrentGame(AbstractGame game) {
		currentGame = game;
		allSessionGames.add(game);
		game.addEventListener(recordingListener);
	}

	public AbstractGame getCurrentGameOrNull() {
		return currentGame;
	}

	public AbstractGame getCurrentGame() {
		if (currentGame == null) {
			throw new IllegalStateException("cannot 'get' a game that has not been registered.");
		}
		return currentGame;
	}

	public boolean hasGame() {
		return currentGame != null;
	}

	/**
	 * @return an unmodifiable view of the events recorded by {@link #recordingListener}
	 * @see #setCurrentGame(AbstractGame)
	 */
	public List<String> getRecordedGameEvents() {
		// Live read-only view: later events appear in it, and callers cannot modify it.
		return Collections.unmodifiableList(recordingListener.recordedGameEvents);
	}

	public List<AbstractGame> listAvailableGames() {
		final Set<AbstractGame> result = new LinkedHashSet<>();
		// The current game is listed first, then the rest in insertion order. The set drops the
		// duplicate.
		if (currentGame != null) {
			result.add(currentGame);
		}
		result.addAll(allSessionGames);
		return new ArrayList<>(result);
	}

	public void emptyAvailableGames() {
		currentGame = null;
		allSessionGames.clear();
	}

	public void login(Player playerObject) {
		sessionPlayer = playerObject;
		// Games already in the session are dropped without being saved before the player's saved
		// games load.
		emptyAvailableGames();

		final List<AbstractGame> savedGames = databaseAccess.getSavedGames(sessionPlayer);
		allSessionGames.addAll(savedGames);

		// add (logged-in) player also
		knownPlayers.put(sessionPlayer.getName().toLowerCase(), sessionPlayer);
		logger.info("Player " + playerObject.getName() + " has logged in. " + savedGames.size() + " saved games were " +
				"loaded.");
	}

	/**
	 * Requires a logged-in player, otherwise sessionPlayer.getName() throws NullPointerException.
	 * Games are saved before the session lists are cleared.
	 */
	public void logout() {
		int gamesSaved = allSessionGames.size();
		final String playerName = sessionPlayer.getName();
		databaseAccess.saveGames(sessionPlayer, allSessionGames);
		emptyAvailableGames();
		sessionPlayer = null;
		logger.info("Player " + playerName + " has logged out. " + gamesSaved + " games were saved.");
	}

	public Player getSessionPlayer() {
		return sessionPlayer;
	}
}
