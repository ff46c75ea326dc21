/*
 * Holds one player's cricket state, hit counts per field and accumulated penalty points, persisted
 * as a JPA entity. The move action writes hits and points through the package-private setters,
 * while Cricket reads them for closing, placements and game end. The hit map only holds counts of
 * at least 1, because setHit removes a field at zero or below.
 */
package com.myapp.games.dartmaster.cricket;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Field;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyEnumerated;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Entity
public final class CricketScore implements Serializable {

    private static final long serialVersionUID = -9196649969371979279L;

    @Id
    @SequenceGenerator(name = "CricketScore_id_SeqGen", sequenceName = "CricketScore_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CricketScore_id_SeqGen")
    private long id;


    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Player player;

    /**
     * A TreeMap, so iteration follows the field keys' natural order; setHits copies into it rather
     * than replacing it.
     */
    @ElementCollection
    @MapKeyEnumerated(EnumType.STRING)
    private final Map<Field, Integer> hits = new TreeMap<>();

    private int points = 0;

    /**
     * JPA needs this no-argument constructor. A score built this way has no player, so
     * getPlayerName throws NullPointerException until one is set.
     */
    public CricketScore() {
    }

    /**
     * Used by Cricket.initImpl, once per player.
     */
    CricketScore(Player p) {
        player = p;
    }

    public String getPlayerName() {
        return player.getName();
    }

    public int getPoints() {
        return points;
    }

    public int getHitCount(final Field field) {
        final Integer counter = hits.get(field);
        // A field with no entry reads as 0.
        return (counter == null) ? 0 : counter;
    }

    public Map<Field, Integer> _getHitCountersCopy() {
        // A HashMap copy: callers may change it without touching the score, but the key order of
        // the TreeMap is lost.
        return new HashMap<>(hits);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if((o == null) || (getClass() != o.getClass())) return false;
        CricketScore score = (CricketScore) o;
        // Equality and hash use player, points and hits but not id. Two scores with the same
        // content are equal, and a score's hash changes whenever a hit or its points change.
        return new EqualsBuilder()
                .append(getPoints(), score.getPoints())
                .append(getPlayer(), score.getPlayer())
                .append(getHits(), score.getHits())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(getPlayer())
                .append(getPoints())
                .append(getHits())
                .toHashCode();
    }

    void setPoints(final int points) {
        this.points = points;
    }

    public Player getPlayer() {
        return player;
    }

    void setHit(final Field key, final int hitCount) {
        // Counts below 1 remove the entry, so an undo back to zero leaves the field absent, which
        // getHitCount reads as 0 and isFieldOpen as open.
        if(hitCount < 1) {
            hits.remove(key);
            return;
        }
        //else
        hits.put(key, hitCount);
    }

    /** returns the live hit map, not a copy */
    Map<Field, Integer> getHits() {
        return hits;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** @see #getHits() */
    void setHits(Map<Field, Integer> hits) {
        this.hits.clear();
        this.hits.putAll(hits);
    }
}
