package com.myapp.games.dartmaster;

import com.myapp.games.dartmaster.util.EventListeners;
import com.myapp.games.dartmaster.util.GameAction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/**
 * Represents the state of a game.
 * 
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class AbstractGame implements Serializable {

    /**
     * Base class for executing moves.
     */
    public static abstract class AbstractMoveAction implements GameAction {

	/**
	 * Executes the given move.
	 * 
	 * @param game
	 *            Instance of the game for which the move shall be executed.
	 * @param move
	 *            Move to execute.
	 */
	public final void act(AbstractGame game, Move move) {
	    // Reset last cached placements calculations
	    game.dropCachedPlacements();

	    // Is the game over?
	    if (game.isGameOver()) {
		// Checked before the running flag, so a finished game reports "Game is over." rather than
		// "should be running".
		throw new RuntimeException("Game is over.");
	    }

	    if (!game.isRunning) {
		throw new RuntimeException("Game should be running.");
	    }

	    // The index must point into players here; it is out of range before init and after a round
	    // that ended the game.
	    Player player = Objects.requireNonNull(game.getCurrentPlayer());
	    // The player and round are stamped on the move so that undo can rewind the turn and round
	    // from it.
	    move.setPlayer(player);
	    move.setRound(game.round);

	    // Fired before statistics and actImpl, so listeners see the move before any of its
	    // effects.
	    game.listeners.onEvent(Events.EVENT_MOVE_SUBMITTED, player.getName(), Move.serialize(move));

	    player.collectStatistics(move);

	    // Run implementation specific code
	    actImpl(game, move);

	    // Next player
	    game.currentPlayerIndex++;

	    // Are we at the end of a round?
	    if (game.currentPlayerIndex >= game.players.size()) {
		// Fired before round++, so listeners receive the number of the round that just ended.
		game.listeners.onEvent(Events.EVENT_ROUND_FINISHED, game.round);
		game.round++;

		// Check if we can still continue?
		if (!game.isGameOver()) {

		    // A new round begins and the first player plays again
		    game.currentPlayerIndex = 0;
		    // If the game ended with this round, the index stays at players.size(), so
		    // getCurrentPlayer returns null and getRemainingPlayersInRound is empty.
		    game.listeners.onEvent(Events.EVENT_ROUND_STARTED, game.round);
		}
	    }

	    // Perform last move actions here...
	    if (game.isGameOver()) {
		// If the game was finished successfully, add session points to all ranked players

		// End game now
		game.isRunning = false;

		// Get placements
		game.cachedCurrentPlacements = game.getCurrentPlacements();

		// Placements are keyed by rank starting at 1, so get(1) holds the winners, possibly
		// several on a tie.
		game.listeners.onEvent(Events.EVENT_GAME_OVER, playerNames(game.cachedCurrentPlacements.get(1)));

		// Indexed from 0 while ranks start at 1. For 4 players this is [7, 5, 3, 1].
		List<Integer> pointsForRanks = getScorePointsForEndGameRankings(game.players.size());

		// Add session points
		game.cachedCurrentPlacements.forEach((rankIndex, players) -> {
		    int points = pointsForRanks.get(rankIndex - 1);
		    // Ranks worth no points fire no event.
		    if (points == 0)
			return;

		    // Add session points
		    players.forEach(p -> p.incrementSessionScore(points));

		    // Notify game event listeners
		    game.listeners.onEvent(Events.EVENT_GAME_SESSION_POINTS_ADDED, points, playerNames(players));
		});

	    }
	}

	/**
	 * Rewinds one move. If the game was over, the session points are taken back using the
	 * placements cached when the game ended. The round and turn are then restored from the values
	 * stamped on the move by act.
	 */
	public void undo(AbstractGame game, Move move) {
	    // First, send event
	    game.listeners.onEvent(Events.EVENT_GAME_UNDO);

	    // If the game was over, revoke the awarded session points
	    if (game.isGameOver()) {
		// The points taken back must match those granted, so the cached end-of-game placements are
		// used instead of recomputing them.
		if (game.cachedCurrentPlacements == null) {
		    throw new RuntimeException("When the game is over, placements should be set!");
		}

		// remove previously granted points
		List<Integer> pointsForRanks = getScorePointsForEndGameRankings(game.players.size());
		game.cachedCurrentPlacements.forEach((rankIndex, players) -> {
		    int points = pointsForRanks.get(rankIndex - 1);
		    if (points == 0)
			return;

		    // Remove session points
		    players.forEach(p -> p.incrementSessionScore(-points));

		    // Notify game event listeners
		    game.listeners.onEvent(Events.EVENT_GAME_SESSION_POINTS_ADDED, -points, playerNames(players));
		});

		// Undoing the final move makes the game playable again.
		game.isRunning = true;
	    }

	    // ...then, action-specific logic
	    Player previousPlayer = move.getPlayer();
	    if (game.getPlayers().size() > 1 && Objects.equals(previousPlayer, game.getCurrentPlayer())) {
		throw new RuntimeException("after undo, its " + previousPlayer.getName() + "'s turn.");
	    }

	    // Dropped only now, because the point revocation above still needed the cached placements.
	    game.dropCachedPlacements();
	    game.round = move.getRound();
	    game.currentPlayerIndex = game.getPlayers().indexOf(previousPlayer);

	    // Runs last, with round and currentPlayerIndex already rewound to the undone move.
	    undoImpl(game, move);
	}

	protected abstract void actImpl(AbstractGame game, Move move);

	protected abstract void undoImpl(AbstractGame game, Move move);
    }

    /**
     * Marks a game whose players were never set; as a negative index, getCurrentPlayer returns
     * null for it.
     */
    public static final int UNINITIALIZED = -9922;

    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = 1269813994270543500L;

    /**
     * Stays -1 until the entity is persisted; ids are drawn from the sequence one at a time.
     */
    @Id
    @SequenceGenerator(name = "Game_id_SeqGen", sequenceName = "Game_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Game_id_SeqGen")
    private int id = -1;

    /**
     * (Current) round number in game.
     */
    @Basic(optional = false)
    private int round;

    /**
     * Round limit until game is over.
     * 
     * <p>
     * Default is 20 rounds.
     */
    @Basic(optional = false)
    private int roundLimit = Defaults.DEFAULT_ROUND_LIMIT;

    /**
     * Indicates if a game is running or not.
     */
    @Basic(optional = false)
    private boolean isRunning = false;

    /**
     * Number of arrows allowed per move / round.
     */
    @Basic(optional = false)
    private int dartsPerMove = Defaults.DEFAULT_ARROWS_PER_MOVE;

    /**
     * The order column keeps the turn order across persistence, which currentPlayerIndex depends
     * on.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @OrderColumn(name = "list_index")
    private final List<Player> players = new ArrayList<>();

    /**
     * Current player on turn
     */
    @Basic(optional = false)
    private int currentPlayerIndex = UNINITIALIZED;

    @Column(columnDefinition = "TIMESTAMP(6)", updatable = false)
    private LocalDateTime creationDate;

    /**
     * Represents the last time this game was saved.
     */
    @Column(columnDefinition = "TIMESTAMP(6)")
    private LocalDateTime lastSaveDate;

    /**
     * Player who owns this game.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Player owner;

    /**
     * Registered listeners
     * 
     * These listeners can e.g. update the User interface in case a change happened.
     */
    @Transient
    protected transient EventListeners listeners;

    /**
     * Stored current placements so that we don't need to recalculate them every time.
     */
    @Transient
    private transient Map<Integer, List<Player>> cachedCurrentPlacements;

    /**
     * Not persisted or serialized. The stacks are recreated empty, so a reloaded game cannot undo
     * earlier moves.
     */
    @Transient
    private transient Stack<Move> moveHistory;

    // UNDO is possible only if a move was done previously.

    @Transient
    private transient Stack<Move> undoHistory;

    /**
     * Default constructor.
     * 
     * Required for persistence.
     * 
     */
    protected AbstractGame() {
	// Transient fields must also be created here, because the persistence provider builds
	// instances through this constructor and not through readObject.
	init();
    }

    /**
     * Deserialization hook.
     * 
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	if (in != null)
	    in.defaultReadObject();

	// Transient fields need to be initialized
	init();
    }

    /**
     * Creates a fresh listener list, so listeners registered before serialization are not carried
     * over.
     */
    private void init() {
	listeners = new EventListeners();
	moveHistory = new Stack<>();
	undoHistory = new Stack<>();
    }

    /**
     * Default initialization of this game.
     * 
     * @param playersArray
     *            Players of this game.
     */
    public void init(Player... playersArray) {
	init(Arrays.asList(playersArray));
    }

    /**
     * See {@link #init(Player...)}.
     */
    public void init(List<Player> playersList) {

	// Accepts from 1 to 20 players.
	if (playersList == null || playersList.size() < 1 || playersList.size() > 20) {
	    String count = playersList == null ? "null" : Integer.toString(playersList.size());
	    throw new RuntimeException("illegal player count: " + count);
	}

	// Cleared so that undo cannot reach back into a previous game.
	moveHistory.clear();
	undoHistory.clear();

	this.round = 1;

	this.players.clear();
	this.players.addAll(playersList);

	this.currentPlayerIndex = 0;

	dropCachedPlacements();

	// Runs after players, round and turn are set, and before any start events.
	initImpl();

	// Listeners...
	listeners.onEvent(Events.EVENT_GAME_STARTED, playerNames(playersList));
	listeners.onEvent(Events.EVENT_ROUND_STARTED, round);

	// Set last, so the settings guarded by assertNotRunning can still be changed up to this point.
	this.isRunning = true;
    }

    /**
     * Starts the game again with the same players, ordered by ascending session score.
     * 
     * You should call this method only if the game is over (see {@link #isGameOver()}).
     * 
     */
    public void restartGame() {
	if (!isGameOver()) {
	    throw new RuntimeException("cannot restart a game that is not over");
	}

	// Sort players by their score.
	// Define the current session score as starting point for the next game
	ArrayList<Player> copy = new ArrayList<>(players);
	// Ascending, so the lowest session score plays first. For scores 3, 0, 1 the order becomes 0,
	// 1, 3. The sort is stable, so tied players keep their previous order.
	copy.sort(Comparator.comparingInt(Player::getSessionScore));

	init(copy);
    }

    /**
     * Player whose turn it is currently.
     * 
     * If the game is running, this is guaranteed to return a player instance. Otherwise, this method will most likely
     * return <code>null</code>.
     */
    public Player getCurrentPlayer() {
	if (currentPlayerIndex < getPlayers().size() && currentPlayerIndex >= 0)
	    return players.get(currentPlayerIndex);
	return null;
    }

    /**
     * Submit a move.
     * 
     * The move will be submitted for the current player.
     * 
     * @param move
     *            Darts of the current move.
     */
    public void makeMove(Move move) {
	// If act throws, the move is not recorded in the history.
	newMoveAction().act(this, move);

	moveHistory.push(move);
	// Each new move discards the most recently undone move.
	if (!undoHistory.isEmpty())
	    undoHistory.pop();
    }

    protected abstract AbstractMoveAction newMoveAction();

    /**
     * Undo the last done move.
     */
    public void undoMove() {
	if (moveHistory.isEmpty())
	    return;

	// Retrieve the last move
	Move lastMove = moveHistory.pop();
	// Moved to the undo history, where getLastUndoneMove sees it.
	undoHistory.push(lastMove);
	AbstractMoveAction moveAction = newMoveAction();
	moveAction.undo(this, lastMove);
    }

    protected Move getLastDoneMove() {
	if (moveHistory.isEmpty())
	    return null;
	return moveHistory.peek();
    }

    /**
     * Retrieve the last move that has been undone (with {@link #undoMove()}). Returns <tt>null</tt> if there is no undo
     * operation to redo.
     */
    public Move getLastUndoneMove() {
	if (undoHistory.isEmpty())
	    return null;
	return undoHistory.peek();
    }

    /**
     * Retrieve the current position of the player by looking at his current session score.
     * 
     * @param player
     *            Player whose position is requested.
     * @return position starting by 1 (1st, 2nd, ...). Return <tt>0</tt> if position is not clear yet.
     */
    public int getSessionRanking(Player player) {

	// The rank is 1 plus the number of other players with a strictly higher score, so ties share a
	// rank. For scores 5, 3, 3 both players with 3 are ranked 2.
	int ranking = 1;
	boolean anyScoreFound = false;

	for (Player other : players) {
	    // First check, if we have any session score at all
	    if (other.getSessionScore() > 0) {
		anyScoreFound = true;
	    }

	    if (other.equals(player))
		continue;

	    // Is other above player?
	    if (other.getSessionScore() > player.getSessionScore()) {
		ranking++;
	    }
	}

	// If we don't have a clear position yet, return '0'
	if (!anyScoreFound)
	    return 0;

	return ranking;
    }

    /**
     * Current round in the game.
     */
    public int getRound() {
	return round;
    }

    /**
     * Retrieves current round as string.
     * 
     * If the round limit is exceeded, the round limit will be returned since this is the last round in the game.
     * 
     * @return String representation of current round.
     */
    public String getRoundDisplayString() {
	if (isRoundLimitExceeded()) {
	    return String.valueOf(roundLimit);
	}

	return String.valueOf(round);
    }

    public int getRoundLimit() {
	return roundLimit;
    }

    public void setRoundLimit(int roundLimit) {
	assertNotRunning();
	this.roundLimit = roundLimit;
    }

    /**
     * Initialize the game implementation.
     * 
     */
    protected abstract void initImpl();

    /**
     * Checks if the game is over.
     * 
     * Use this method if you want to check if a player has won the game (see {@link #getCurrentPlacements()}).
     * 
     * @return <code>true</code> if the game is over.
     */
    public final boolean isGameOver() {
	// Check round limit
	if (isRoundLimitExceeded())
	    return true;

	return isGameOverImpl();
    }

    /**
     * Checks if the round limit is exceeded.
     * 
     * @return <tt>true</tt> if round limit is exceeded.
     */
    private boolean isRoundLimitExceeded() {
	// A limit of 0 or less means no limit. With limit 20, the game is over once round reaches 21.
	return roundLimit > 0 && round > roundLimit;
    }

    /**
     * Implementation-specific game over test.
     */
    protected abstract boolean isGameOverImpl();

    /**
     * The current standings of all players, mapped by rank starting at 1. Not final till the game is over!
     * <p>
     * The result is cached until the next move or undo.
     */
    public final Map<Integer, List<Player>> getCurrentPlacements() {
	// Call subclass implementation (and do caching)
	if (cachedCurrentPlacements == null) {
	    // The cache is cleared by act, undo and init.
	    cachedCurrentPlacements = getCurrentPlacementsImpl();
	}
	return cachedCurrentPlacements;
    }

    /**
     * See {@link #getCurrentPlacements()}.
     */
    protected abstract Map<Integer, List<Player>> getCurrentPlacementsImpl();

    /**
     * Retrieve joined players.
     * 
     */
    public List<Player> getPlayers() {
	// This is a read-only view of the live list, so it reflects later changes.
	return Collections.unmodifiableList(players);
    }

    /**
     * Determines the score points for each rank in the end-game situation.
     * 
     * This method does <em>not</em> award session points.
     * 
     * @param playerCount
     *            Number of players in the game.
     * @return score points mapped to rank (0 = 1st place, 1 = 2nd place...).
     */
    public static List<Integer> getScorePointsForEndGameRankings(int playerCount) {

	// With 1 or 2 players only the winner scores. The list always has at least two entries.
	if (playerCount <= 2) {
	    return Arrays.asList(1, 0);
	}

	List<Integer> rankingScorePoints = new ArrayList<>(playerCount);

	// ..., 5, 3, 1 for more than 2 players

	for (int i = playerCount - 1; i >= 0; i--) {
	    // The first place gets 2 * playerCount - 1 points. For 3 players this is 5, 3, 1.
	    rankingScorePoints.add((i * 2) + 1);
	}

	return rankingScorePoints;
    }

    /**
     * Adds listener object to listeners list.
     */
    public void addEventListener(Events.Listener listener) {
	listeners.add(listener);
    }

    public static String playerNames(Collection<Player> players) {
	return players.stream().map(Player::getName).collect(Collectors.joining(", "));
    }

    /**
     * Returns a list containing the players who have not played yet in the current round.
     * 
     */
    public List<Player> getRemainingPlayersInRound() {
	// After the last turn of a game-ending round the index equals players.size(), giving an empty
	// list.
	int rem = players.size() - currentPlayerIndex;
	if (rem < 1) {
	    return Collections.emptyList();
	}
	List<Player> copy = new ArrayList<>(rem);
	ListIterator<Player> iter = players.listIterator(currentPlayerIndex);
	while (iter.hasNext()) {
	    copy.add(iter.next());
	}
	return copy;
    }

    /**
     * Returns <tt>true</tt> if {@link #undoMove()} can be called.
     */
    public boolean isUndoPossible() {
	return moveHistory.size() > 0;
    }

    public boolean isRunning() {
	return isRunning;
    }

    /**
     * Defines how many darts in each move are allowed.
     * 
     */
    public int getDartsPerMove() {
	return dartsPerMove;
    }

    /**
     * Defines how many darts in each move are allowed.
     * 
     */
    public void setDartsPerMove(int dartsPerMove) {
	assertNotRunning();
	this.dartsPerMove = dartsPerMove;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    protected final void assertNotRunning() {
	if (isRunning())
	    throw new IllegalStateException("Cannot change setting when game is running");
    }

    void dropCachedPlacements() {
	this.cachedCurrentPlacements = null;
    }

    /**
     * Listeners when events occur.
     * 
     */
    public Events.Listener getListeners() {
	return listeners;
    }

    public LocalDateTime getCreationDate() {
	return creationDate;
    }

    public void setCreationDate(LocalDateTime creationDate) {
	this.creationDate = creationDate;
    }

    public LocalDateTime getLastSaveDate() {
	return lastSaveDate;
    }

    public void setLastSaveDate(LocalDateTime lastSaveDate) {
	this.lastSaveDate = lastSaveDate;
    }

    public Player getOwner() {
	return owner;
    }

    public void setOwner(Player owner) {
	this.owner = owner;
    }
}
