package com.myapp.games.dartmaster;

import com.myapp.games.dartmaster.util.Dart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a complete move.
 *
 * For example, if you throw 3 darts, this makes a move.
 *
 */
public final class Move {

    /**
     * Copied and wrapped at construction, so later changes to the caller's collection do not
     * affect the move.
     */
    private final List<Dart> dartList;

    /*
     * Move store some player data for re-use. Set when the move is submitted.
     */
    private Player player;

    /*
     * Move store some round data for re-use.
     */
    private int round;

    public Move(Collection<Dart> darts) {
        this.dartList = Collections.unmodifiableList(new ArrayList<>(darts));
    }

    public Move(Dart... darts) {
        this(Arrays.asList(darts));
    }

    public int countHitValues() {
        return dartList.stream().mapToInt(Dart::getValue).sum();
    }

    /**
     *
     * @return all darts of this move.
     */
    public List<Dart> getDartList() {
        return dartList;
    }

    /**
     * Package-private; stamped by AbstractMoveAction.act. Before a move is submitted, player is
     * null and round is 0.
     */
    void setPlayer(Player player) {
        this.player = player;
    }

    public int getRound() {
        return round;
    }

    void setRound(int round) {
        this.round = round;
    }

    /**
     * @return player of this move.
     */
    public Player getPlayer() {
        return player;
    }

    @Override
    public String toString() {
        return dartList.toString();
    }

    public static Move parse(String input) {
        List<Dart> darts = Dart.parseList(input);
        return new Move(darts);
    }

    /**
     * StatisticsCollector relies on serialize and parse round-tripping, since it stores the best
     * move as a string.
     */
    public static String serialize(Move move) {
        return Dart.serializeDartList(move.getDartList());
    }
}
