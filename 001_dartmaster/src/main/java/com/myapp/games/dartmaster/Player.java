package com.myapp.games.dartmaster;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

/**
 * A participant of games, with the session points earned over the games of a session and the
 * statistics collected on every move.
 */
@Entity
public class Player implements Serializable {
    private static final long serialVersionUID = 2830412773154930581L;

    @Id
    @SequenceGenerator(name = "Player_id_SeqGen", sequenceName = "Player_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Player_id_SeqGen")
    private int id;

    @Basic(optional = false)
    private String name;

    private int sessionScore = 0;

    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private final StatisticsCollector statistics = new StatisticsCollector();

    /**
     * Required for persistence.
     */
    protected Player() {
    }

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSessionScore() {
        return sessionScore;
    }

    /**
     * A negative amount takes points back, as undoing a finished game does.
     */
    public void incrementSessionScore(int points) {
        sessionScore += points;
    }

    /**
     * Hands the submitted move on to this player's statistics.
     */
    public void collectStatistics(Move move) {
        statistics.collectStatistics(move);
    }

    public StatisticsCollector getStatistics() {
        return statistics;
    }

    public int getId() {
        return id;
    }
}
