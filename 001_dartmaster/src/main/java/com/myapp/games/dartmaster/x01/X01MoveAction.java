/*
 * Applies a move's darts to the thrower's score one at a time, honouring the game's double-in and
 * double-out options, and puts the score back on undo. act stores the score before the move in a
 * shared static map keyed by the move, and undo removes that entry to restore it, so undo needs an
 * earlier act on the same move.
 */
package com.myapp.games.dartmaster.x01;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Dart;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class X01MoveAction extends AbstractGame.AbstractMoveAction {

    /**
     * The score each move started from, so that undo restores it whichever darts were applied.
     * Moves compare by identity, and an entry goes with its move.
     */
    private static final Map<Move, Integer> SCORES_BEFORE_MOVES = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    protected void actImpl(AbstractGame game, Move move) {

        X01Game x = (X01Game) game;
        Player player = move.getPlayer();
        X01Score xScore = x.getX01Score(player);

        List<Dart> dartList = move.getDartList();
        // Stored before any dart is applied, so undo returns to the start of the move.
        SCORES_BEFORE_MOVES.put(move, xScore.getScore());

        for (Dart dart : dartList) {

            int currentScore = xScore.getScore();

            // Double-in: while the score still equals the starting value, only doubles count and
            // every other dart is skipped.
            if (x.isDoubleIn() && currentScore == x.getInitialScore() && dart.getFactor() != 2) {
                continue;
            }

            int dartScore = dart.getValue();
            int projectedScore = currentScore - dartScore;

            if (x.isDoubleOut()) {
                // Leaving 1, or reaching 0 without a double, ends the move, and scores set by
                // earlier darts of this move stay. Example: from 32, darts 20, 10 and D1 leave 12,
                // then 2, then 0.
                if (projectedScore == 1) {
                    return;
                } else if (projectedScore == 0) {
                    if (dart.getFactor() != 2) {
                        return;
                    }
                }
            } else {
                if (projectedScore == 0) {
                    xScore.setScore(0);
                    return;
                }
            }

            // Overshooting stops the remaining darts and keeps the score the previous dart left.
            if (projectedScore < 0) {
                break;
            }

            xScore.setScore(projectedScore);
        }
    }

    @Override
    protected void undoImpl(AbstractGame game, Move move) {
        X01Game x = (X01Game) game;
        Player player = move.getPlayer();
        X01Score xScore = x.getX01Score(player);

        xScore.setScore(SCORES_BEFORE_MOVES.remove(move));
    }
}
