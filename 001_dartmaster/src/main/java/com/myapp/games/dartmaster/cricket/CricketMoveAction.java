/*
 * Applies and reverts one player's move in cricket: darts on aimed fields raise the player's hit
 * counts, and hits beyond what closes a field become penalty points for opponents. actImpl and
 * undoImpl share punish, which asks the game which opponents to charge and adds the amount to
 * their points, negative on undo. undoImpl expects the move's hits to still be counted on the
 * score.
 */
package com.myapp.games.dartmaster.cricket;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Events;
import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Dart;
import com.myapp.games.dartmaster.util.Field;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class CricketMoveAction extends AbstractGame.AbstractMoveAction {
    @Override
    protected void actImpl(final AbstractGame game, final Move move) {
        // The game passed in must be a Cricket, or the cast throws ClassCastException.
        final Cricket c = (Cricket) game;

        final Player movingPlayer = move.getPlayer();
        final List<Dart> wellAimed = move
                .getDartList()
                .stream()
                .filter(t -> c.getAimingAt().contains(t.getField()))
                .collect(Collectors.toList());
        final CricketScore score = c.getCricketScore(movingPlayer);

        // Darts are handled in throw order, so a later dart sees the hits of earlier ones on the
        // same field.
        wellAimed.forEach(t -> {
            Field field = t.getField();
            Map<Field, Integer> hits = score.getHits();
            // computeIfAbsent writes a 0 entry into the live map for a new field; setHit below
            // overwrites it.
            final int hitsBeforeThrow = hits.computeIfAbsent(field, x -> 0);

            final int hitsOfThrow = t.getFactor();
            final int hitCountTarget = c.getHitCountTarget();
            final int hitsNeededToClose = Math.max(0, hitCountTarget - hitsBeforeThrow);

            final int hitsAfterThrow = hitsBeforeThrow + hitsOfThrow;
            score.setHit(field, hitsAfterThrow);
            // The event fires only for the dart that crosses the target, not for later darts at a
            // field already closed.
            if(hitsBeforeThrow < hitCountTarget && hitsAfterThrow >= hitCountTarget) {
                c.getListeners().onEvent(Events.EVENT_CRICKET_FIELD_CLOSED, movingPlayer.getName(), field);
            }

            // Example: target 3, 2 hits before, a triple: needed 1, after 5, overshot 2, so
            // opponents get twice the single-hit score.
            final int overshot = hitsOfThrow - hitsNeededToClose;
            if(overshot <= 0) {
                return;
            } //else

            final int punishment = field.getSingleHitScore() * overshot;

            punish(c, movingPlayer, field, punishment);
        });
    }

    @Override
    protected void undoImpl(final AbstractGame game, final Move move) {
        final Player movingPlayer = move.getPlayer();
        final Cricket c = (Cricket) game;

        // Collected into a Set, so equal darts are visited once. hitsOfThrow then sums the factors
        // of all equal darts so they are undone together.
        final Set<Dart> wellAimed = move
                .getDartList()
                .stream()
                .filter(t -> c.getAimingAt().contains(t.getField()))
                .collect(Collectors.toSet());
        final CricketScore score = c.getCricketScore(movingPlayer);

        wellAimed.forEach(t -> {
            Field field = t.getField();
            int counter = score.getHitCount(field);

            final int hitsOfThrow = move.getDartList().stream().filter(d -> d.equals(t)).mapToInt(Dart::getFactor).sum();
            // counter still includes this move, so subtracting gives the count before these darts,
            // from which the overshot is recomputed.
            final int hitsBeforeThrow = counter - hitsOfThrow;
            counter -= hitsOfThrow;
            final int hitsNeededToClose = Math.max(0, c.getHitCountTarget() - hitsBeforeThrow);

            score.setHit(field, counter);

            final int overshot = hitsOfThrow - hitsNeededToClose;
            if(overshot <= 0) {
                return;
            } //else

            // Negated so punish takes back the points added in actImpl. No field-closed event is
            // sent on undo.
            final int undoPunishment = -1 * field.getSingleHitScore() * overshot;

            punish(c, movingPlayer, field, undoPunishment);
        });
    }

    private void punish(final Cricket c,
                        final Player movingPlayer,
                        final Field field,
                        final int punishment) {
        List<CricketScore> scoresToPunish = c.getPlayersToPunish(movingPlayer, field);
        // No scoring event is sent when nobody is charged, for example when every opponent has
        // closed the field in cut-throat mode.
        if(scoresToPunish.isEmpty()) {
            return;
        }

        scoresToPunish.forEach(p -> p.setPoints(p.getPoints() + punishment));

        c.getListeners().onEvent(Events.EVENT_CRICKET_SCORING, Cricket.scoreNames(scoresToPunish), punishment, movingPlayer.getName());
    }
}
