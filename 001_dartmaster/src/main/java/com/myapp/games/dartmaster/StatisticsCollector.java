/*
 * Keeps running per-player dart statistics that JPA persists. collectStatistics is the only method
 * that changes them, and it takes one submitted Move per call. It updates the best move, the move
 * and dart counters, the hit and no-hit streaks, and the per-field totals. The getters then read
 * those values back, working out the best-move value and the longest streaks when they are asked
 * for.
 */
package com.myapp.games.dartmaster;

import com.myapp.games.dartmaster.util.Dart;
import com.myapp.games.dartmaster.util.Field;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyEnumerated;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Collects player statistics.
 * 
 */

@Entity
public class StatisticsCollector implements Serializable {
    private static final long serialVersionUID = -1391653547421132540L;

    @Id
    @SequenceGenerator(name = "StatisticsCollector_id_SeqGen", sequenceName = "StatisticsCollector_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "StatisticsCollector_id_SeqGen")
    private int id;

    /**
     * This value is a serialized move (as string) containing the best move so far.
     */
    private String bestMoveString = null;

    /**
     * Holds, for each field, the sum of the factors of every dart that landed on it. For example,
     * darts with factors 3 and 1 on the same field give that field a total of 4.
     */
    @ElementCollection
    @MapKeyEnumerated(EnumType.STRING)
    private final Map<Field, Integer> fieldHits = new TreeMap<>();

    private int movesMade = 0;
    private int dartsHit = 0;
    private int nothingHit = 0;
    private int somethingHit = 0;
    /**
     * A streak's longest value is only updated when the streak ends. The current counters
     * therefore still hold any streak that has not yet been broken.
     */
    private int noHitSeriesLongest = 0;
    private int noHitSeriesCurrent = 0;
    private int hitSeriesLongest = 0;
    private int hitSeriesCurrent = 0;

    void collectStatistics(Move move) {
        int hitValues = move.countHitValues();

        // The new move replaces the stored best only if its value is strictly higher, so on a tie
        // the earlier move stays. For example, with a stored value of 45, a new 45 is ignored and
        // a new 46 replaces it.
        if (StringUtils.isNotBlank(bestMoveString)) {
            Move bestMoveSoFar = Move.parse(bestMoveString);
            int bestMoveSoFarHitValue = bestMoveSoFar.countHitValues();
            if (hitValues > bestMoveSoFarHitValue) {
                bestMoveString = Move.serialize(move);
            }
        } else {
            bestMoveString = Move.serialize(move);
        }

        movesMade++;

        List<Dart> dartList = move.getDartList();

        // This counts every dart in the move, whatever it scored.
        dartsHit += dartList.size();

        // track hit/no-hit series as well
        if (dartList.isEmpty()) {
            nothingHit++;
            noHitSeriesCurrent++;

            if (hitSeriesCurrent > hitSeriesLongest)
                hitSeriesLongest = hitSeriesCurrent;
            hitSeriesCurrent = 0;
        } else {
            somethingHit++;
            hitSeriesCurrent++;

            if (noHitSeriesCurrent > noHitSeriesLongest)
                noHitSeriesLongest = noHitSeriesCurrent;
            noHitSeriesCurrent = 0;
        }

        dartList.forEach(d -> {
            fieldHits.merge(d.getField(), d.getFactor(), Integer::sum);
        });
    }

    /**
     * Taking the maximum includes a streak that is still running and has not yet been copied into
     * the longest value.
     */
    public int getLongestHitSeries() {
        return Math.max(hitSeriesLongest, hitSeriesCurrent);
    }

    public int getLongestNoHitSeries() {
        return Math.max(noHitSeriesLongest, noHitSeriesCurrent);
    }

    /**
     * Returns 0 until the first move has been recorded.
     */
    public int getBestMove() {
        return bestMoveString == null ? 0 : Move.parse(bestMoveString).countHitValues();
    }

    public Map<Field, Integer> getFieldHits() {
        return Collections.unmodifiableMap(fieldHits);
    }

    public int getMovesMade() {
        return movesMade;
    }

    public int getDartsHit() {
        return dartsHit;
    }

    public int getNothingHit() {
        return nothingHit;
    }

    public int getSomethingHit() {
        return somethingHit;
    }

    public String getBestMoveString() {
        return bestMoveString;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        StatisticsCollector that = (StatisticsCollector) o;
        // The id is left out of the comparison, so two collectors with equal statistics are equal
        // even when their database ids differ.
        return new EqualsBuilder().append(movesMade, that.movesMade).append(dartsHit, that.dartsHit)
                .append(nothingHit, that.nothingHit).append(somethingHit, that.somethingHit)
                .append(noHitSeriesLongest, that.noHitSeriesLongest)
                .append(noHitSeriesCurrent, that.noHitSeriesCurrent).append(hitSeriesLongest, that.hitSeriesLongest)
                .append(hitSeriesCurrent, that.hitSeriesCurrent).append(bestMoveString, that.bestMoveString)
                .append(fieldHits, that.fieldHits).isEquals();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // This uses the same fields as equals and also leaves out the id, so objects that are
        // equal always get the same hash code.
        return new HashCodeBuilder(17, 37).append(bestMoveString).append(fieldHits).append(movesMade).append(dartsHit)
                .append(nothingHit).append(somethingHit).append(noHitSeriesLongest).append(noHitSeriesCurrent)
                .append(hitSeriesLongest).append(hitSeriesCurrent).toHashCode();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
