/*
 * Keeps the state and scoring rules of a cricket darts game: the aimed fields, one score per
 * player, the cut-throat switch and how many hits close a field. The score list runs parallel to
 * the inherited player list, so every lookup goes through the player's index, and initImpl must
 * run before any score is read. The move action reads the aimed fields, the target and the score
 * objects to record darts, and calls back into getPlayersToPunish to find who is charged. Game end
 * and placements are derived only from those scores: closed fields first, then capped hit values,
 * then lowest points.
 */
package com.myapp.games.dartmaster.cricket;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Defaults;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.log4j.Logger;

@Entity
public class Cricket extends AbstractGame {

    private static final long serialVersionUID = 4465578643583714296L;

    private static final Logger scoreLog = Logger.getLogger(Cricket.class.getName() + ".ScoreCalculation");

    /**
     * Only darts on these fields count. The TreeSet keeps them sorted and without duplicates,
     * starting from the default field set.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Enumerated(EnumType.STRING)
    private final Set<Field> aimingAt = new TreeSet<>(Defaults.DEFAULT_FIELDS);

    /**
     * Filled by initImpl with exactly one entry per player.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @OrderColumn(name = "list_index") //must store the score for every player in same order as the player list of the Abstract Game
    private final List<CricketScore> scoreBoardList = new ArrayList<>();

    /**
     * When true, penalty points go only to opponents who still have the field open. When false,
     * getPlayersToPunish returns every opponent.
     */
    @Basic(optional = false)
    private boolean cutThroat = true;

    /**
     * Hits needed to close a field; setHitCountTarget limits it to 1 through 6.
     */
    @Basic(optional = false)
    private int hitCountTarget = Defaults.DEFAULT_HITCOUNT_TARGET;

    @Override
    protected void initImpl() {
        // Clearing first keeps repeated initialisation from appending a second set of scores,
        // which would break the index pairing with the player list.
        scoreBoardList.clear();

        getPlayers().forEach(p -> scoreBoardList.add(new CricketScore(p)));
    }

    public CricketScore getCricketScore(final Player player) {
        final List<Player> players = getPlayers();
        // A player not in the game gives index -1, so get throws IndexOutOfBoundsException rather
        // than returning null.
        final int index = players.indexOf(player);
        return scoreBoardList.get(index);
    }

    List<CricketScore> getPlayersToPunish(final Player movingPlayer, final Field field) {
        final List<Player> players = getPlayers();
        // Each opponent is mapped to its score by its position in the player list; the mover is
        // left out by equals.
        Stream<CricketScore> toPunish = players
                .stream()
                .filter(x -> !x.equals(movingPlayer))
                .map(player -> scoreBoardList.get(players.indexOf(player)));
        if(isCutThroat()) {
            // Example: target 3, opponent B has 3 hits on the field and C has 1, so only C stays
            // in the list.
            toPunish = toPunish.filter(s -> isFieldOpen(s, field));
        }

        return toPunish.collect(Collectors.toList());
    }

    @Override
    public AbstractMoveAction newMoveAction() {
        return new CricketMoveAction();
    }

    public void setAimingAt(final Collection<Field> aimingAt) {
        // Settings may only change while the game is not running; assertNotRunning guards each
        // setter this way.
        assertNotRunning();
        this.aimingAt.clear();
        this.aimingAt.addAll(aimingAt);
    }

    public Set<Field> getAimingAt() {
        // A read-only view, so it reflects later replacements made through setAimingAt.
        return Collections.unmodifiableSet(aimingAt);
    }

    public void setCutThroat(final boolean cutThroat) {
        assertNotRunning();
        this.cutThroat = cutThroat;
    }

    public boolean isCutThroat() {
        return this.cutThroat;
    }

    /**
     * Example: A has closed all aimed fields with 10 points, while B has open fields and 5 points.
     * B holds the minimum, so the game goes on until A's points are lowest or tied for lowest. If
     * aimingAt is empty, every player counts as closed, so the game ends as soon as anyone holds
     * the minimum.
     */
    @Override
    public boolean isGameOverImpl() {

        // the game is over as soon as a player who has closed all aimed fields also has the lowest points

        final List<CricketScore> allClosedPlayers = scoreBoardList
                .stream()
                .filter(s -> getClosedFields(s).containsAll(aimingAt))
                .collect(Collectors.toList());
        if(allClosedPlayers.isEmpty()) {
            return false;
        }

        // The minimum is taken over all players, closed or not. The scoreboard cannot be empty
        // here because allClosedPlayers found an entry, so orElseThrow is not reached.
        final int bestScore = scoreBoardList
                .stream()
                .mapToInt(CricketScore::getPoints)
                .min()
                .orElseThrow(EmptyStackException::new);

        for(final CricketScore player : allClosedPlayers) {
            // A tie at the minimum is enough to end the game.
            if(player.getPoints() == bestScore) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Map<Integer, List<Player>> getCurrentPlacementsImpl() {
        scoreLog.info("******* calculation of placements start *********");

        final Map<Integer, List<Player>> result = new LinkedHashMap<>();
        // Ranks rise by one per placed group, not per player: two players tied on rank 1 are
        // followed by rank 2.
        MutableInt rank = new MutableInt(1);
        // Scoreboard order is kept, which fixes the order of tied players and of the log output.
        Set<CricketScore> yetUndetermined = new LinkedHashSet<>(scoreBoardList);

        // Each pass removes at least one score, because collectNextBestScore returns at least one
        // remaining player, so the loop ends. An empty scoreboard gives an empty map.
        while(!yetUndetermined.isEmpty()) {
            Integer rankVal = rank.getValue();

            // A lone remaining score takes the next rank directly, which also keeps
            // collectNextBestScore from being called with fewer than two entries.
            if(yetUndetermined.size() == 1) {
                final Player best = yetUndetermined
                        .iterator()
                        .next()
                        .getPlayer();
                if(scoreLog.isInfoEnabled()) {
                    scoreLog.info("* Assign last player " + best.getName() + " to rank " + rankVal);
                }
                result.put(rankVal, Collections.singletonList(best));
                break;
            }
            if(scoreLog.isInfoEnabled()) {
                scoreLog.info("* Searching rank " + rankVal + " " +
                              "out of: " + scoreNames(yetUndetermined));
            }

            final List<Player> scores = collectNextBestScore(yetUndetermined, rankVal);
            result.put(rankVal, scores);
            // Removal goes by player, matching the Player list that collectNextBestScore returns.
            yetUndetermined.removeIf(s -> scores.contains(s.getPlayer()));
            rank.increment();

            if(scoreLog.isInfoEnabled()) {
                scoreLog.info("* Added " + playerNames(scores) + " to rank " + rankVal + " ...");
            }
        }

        scoreLog.info("******* calculation of placements finished *********");
        return result;
    }

    /** find the best scored player or equal placed by fields already closed or hit values then points */
    private List<Player> collectNextBestScore(final Set<CricketScore> scores, final int rank4debug) {
        if(scores.size() < 2) {
            throw new IllegalStateException("makes no sense with less than two elements");
        }

        // Step one: most closed fields wins. Each later step only narrows the group still tied
        // from the step before.
        final List<CricketScore> mostClosedFields = getBestScores(s -> getClosedFields(s).size(), scores);
        if(mostClosedFields.size() == 1) {
            final CricketScore best = mostClosedFields.get(0);
            if(scoreLog.isInfoEnabled()) {
                scoreLog.info(String.format("* Player %s gets on rank %d " +
                                            "because having most fields closed.", best.getPlayerName(), rank4debug));
            }
            return Collections.singletonList(best.getPlayer());
        } //else next strategy

        // Example: A and B both have 3 closed fields, A's capped hit values sum to 60 and B's to
        // 45, so A alone takes this rank.
        final List<CricketScore> highestHitValueSum = getBestScores(bySumOfHitValues(), mostClosedFields);
        if(highestHitValueSum.size() == 1) {
            final CricketScore best = highestHitValueSum.get(0);
            if(scoreLog.isInfoEnabled()) {
                scoreLog.info(String.format("* Player %s gets on rank %d " +
                                            "because of the highest sum of hit values.", best.getPlayerName(),
                                            rank4debug));
            }
            return Collections.singletonList(best.getPlayer());
        } //else next strategy

        // Points are negated so that getBestScores, which picks the maximum, finds the lowest
        // points.
        final List<CricketScore> lowestScore = getBestScores(score -> -1 * score.getPoints(), highestHitValueSum);
        if(lowestScore.size() == 1) {
            final CricketScore best = lowestScore.get(0);
            if(scoreLog.isInfoEnabled()) {
                scoreLog.info(String.format("* Player %s gets on rank %d " +
                                            "because of having the best score.", best.getPlayerName(), rank4debug));
            }
            return Collections.singletonList(best.getPlayer());
        }

        //this can only be if also all other score/hit values are equal
        if(scoreLog.isInfoEnabled()) {
            scoreLog.info(String.format("* Player(s) %s are " +
                                        "equal by rank %d with %d score points.",
                                        scoreNames(lowestScore), rank4debug, lowestScore.get(0).getPoints()));
        }
        // All scores still tied share this rank, in scoreboard order.
        return lowestScore.stream().map(CricketScore::getPlayer).collect(Collectors.toList());
    }

    /**
     * Sums single-hit score times hits over every field in the hit map, with hits capped at the
     * target. Example: target 3 and a field whose single-hit score is 20, hit 5 times, adds 20 * 3
     * = 60, so hits beyond closing add nothing.
     */
    private ToIntFunction<CricketScore> bySumOfHitValues() {
        return score -> score.getHits().entrySet().stream().mapToInt(e -> {
            Field key = e.getKey();
            int timesHit = Math.min(e.getValue(), getHitCountTarget()); //capped at the hit count target
            return key.getSingleHitScore() * timesHit;
        }).sum();
    }

    /** returns all CricketScore which compare as most given the provided strategy ordering entries desc */
    private static List<CricketScore> getBestScores(ToIntFunction<CricketScore> countStrategy,
                                                    Collection<CricketScore> remainingPlayers) {
        // The strategy runs twice per score, once for the maximum and once in the filter, so it
        // must give the same value each time. An empty collection throws EmptyStackException.
        final int highestValue = remainingPlayers
                .stream()
                .mapToInt(countStrategy)
                .max()
                .orElseThrow(EmptyStackException::new);
        final List<CricketScore> bestScores = remainingPlayers
                .stream()
                .filter(s -> countStrategy.applyAsInt(s) == highestValue)
                .collect(Collectors.toList());

        if(bestScores.isEmpty()) {
            throw new IllegalStateException("score must have at least one entry");
        }
        return bestScores;
    }

    public void setHitCountTarget(final int hitCountTarget) {
        assertNotRunning();

        // Both bounds are inclusive: 1 and 6 are accepted.
        if(hitCountTarget < 1 || hitCountTarget > 6) throw new IllegalArgumentException("Hit count must be between 1 " +
                                                                                        "and 6");
        this.hitCountTarget = hitCountTarget;
    }

    public int getHitCountTarget() {
        return this.hitCountTarget;
    }

    //// BEGIN plain JavaBeanish methods (getter and setters) ////

    /** joins the player names of the given scores, comma separated */
    public static String scoreNames(final Collection<CricketScore> players) {
        return players.stream().map(CricketScore::getPlayerName).collect(Collectors.joining(", "));
    }

    public List<CricketScore> getScoreBoardList() {
        // Returns the live list, so changes through it alter the game's scoreboard directly and
        // must keep the player order.
        return this.scoreBoardList;
    }

    public void setScoreBoardList(final List<CricketScore> scoreBoardList) {
        // Contents are copied into the existing final list instead of replacing it.
        this.scoreBoardList.clear();
        this.scoreBoardList.addAll(scoreBoardList);
    }

    /** convenience method to extract closed fields */
    public List<Field> getClosedFields(final Player player) {
        final CricketScore score = getCricketScore(player);
        return getClosedFields(score);
    }

    /** convenience method to extract closed fields */
    public List<Field> getClosedFields(final CricketScore cricketScore) {
        Map<Field, Integer> hits = cricketScore.getHits();

        // Fields come out in the hit map's key order. A count equal to the target already counts
        // as closed.
        return hits.entrySet().stream().filter(e -> e.getValue() >= hitCountTarget).map(Map.Entry::getKey).collect(
                Collectors.toList());
    }

    public boolean isFieldOpen(final CricketScore cricketScore, final Field field) {
        final Map<Field, Integer> hits = cricketScore.getHits();
        final Integer counter = hits.get(field);

        // A field never hit has no entry and counts as open.
        return (counter == null) || (counter < hitCountTarget);
    }

    //// END plain JavaBeanish methods (getter and setters) ////
}
