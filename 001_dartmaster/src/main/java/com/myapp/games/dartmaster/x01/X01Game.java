/*
 * Runs a countdown game in which each player starts at initialScore and the game ends once any
 * score reaches exactly 0. initImpl builds scoreBoardList in the order of getPlayers(), and
 * getX01Score finds a player's entry by that shared index, so the two lists must stay aligned.
 * X01MoveAction reads and changes scores through getX01Score. The double-in, double-out and
 * start-score options are set through setters that call assertNotRunning first.
 */
package com.myapp.games.dartmaster.x01;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;

import lombok.Getter;

@Entity
public class X01Game extends AbstractGame {

    private static final long serialVersionUID = -7980735037938566758L;

    @Getter
    private boolean doubleIn = false;

    @Getter
    private boolean doubleOut = false;

    @Getter
    private int initialScore = 501;

    /**
     * The order column stores each entry's list position, which keeps the list aligned with player
     * order when it is loaded back.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @OrderColumn(name = "list_index")
    private final List<X01Score> scoreBoardList = new ArrayList<>();

    @Override
    protected AbstractMoveAction newMoveAction() {
        return new X01MoveAction();
    }

    @Override
    protected void initImpl() {
        scoreBoardList.clear();
        super.getPlayers().stream().map(X01Score::new).peek(x -> x.setScore(initialScore))
                .forEach(scoreBoardList::add);
    }

    @Override
    public boolean isGameOverImpl() {
        return scoreBoardList.stream().anyMatch(x -> x.getScore() == 0);
    }

    @Override
    public Map<Integer, List<Player>> getCurrentPlacementsImpl() {
        Map<Integer, List<Player>> result = new LinkedHashMap<>();

        // Repeatedly removes every entry holding the lowest remaining score as one placement, so
        // ties share a rank and the next rank is one higher: scores 0, 40, 40, 100 give {1:[A],
        // 2:[B, C], 3:[D]}. Players within a tie come out in HashSet order, not player order.
        Set<X01Score> remainingScores = new HashSet<>(scoreBoardList);
        int placement = 1;
        while (remainingScores.size() > 0) {
            int lowestScore = remainingScores.stream().mapToInt(X01Score::getScore).min()
                    .orElseThrow(EmptyStackException::new);
            List<X01Score> lowestScores = remainingScores.stream()
                    .filter(x -> x.getScore() == lowestScore).collect(Collectors.toList());
            lowestScores.forEach(remainingScores::remove);
            result.put(placement,
                    lowestScores.stream().map(X01Score::getPlayer).collect(Collectors.toList()));
            placement++;
        }

        return result;
    }

    public List<X01Score> getScoreBoard() {
        return Collections.unmodifiableList(scoreBoardList);
    }

    public void setDoubleIn(boolean doubleIn) {
        assertNotRunning();
        this.doubleIn = doubleIn;
    }

    public void setDoubleOut(boolean doubleOut) {
        assertNotRunning();
        this.doubleOut = doubleOut;
    }

    public void setInitialScore(int initialScore) {
        assertNotRunning();

        // Both ends are inclusive: 1 and 5000 are accepted.
        if (initialScore < 1 || initialScore > 5000) {
            throw new IllegalArgumentException("score must be between 1 and 5000");
        }

        this.initialScore = initialScore;
    }

    public int getScore(Player player) {
        return getX01Score(player).getScore();
    }

    public X01Score getX01Score(Player player) {
        List<Player> players = getPlayers();
        // A player not in the game gives index -1 and get throws IndexOutOfBoundsException;
        // initImpl must have built the list first.
        int index = players.indexOf(player);
        return scoreBoardList.get(index);
    }
}
