/*
 * A JPA entity that pairs one player with the score that player has left in an X01 game; each row
 * takes its id from its own sequence, one value at a time.
 */
package com.myapp.games.dartmaster.x01;

import com.myapp.games.dartmaster.Player;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

/**
 * The score one player has left in an X01 game.
 */
@Entity
public class X01Score implements Serializable {

    private static final long serialVersionUID = 6153986364618255236L;

    @Id
    @SequenceGenerator(name = "X01Score_id_SeqGen", sequenceName = "X01Score_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "X01Score_id_SeqGen")
    private long id;

    /**
     * The player is loaded together with the score, and persisting or merging a score cascades to
     * its player, so a new player is stored along with it.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Player player;

    private int score;

    /**
     * This is the no-arg constructor for JPA.
     */
    public X01Score() {
    }

    /**
     * Package-private, so scores are created for a player only from within this package; the score
     * stays 0 until setScore is called.
     */
    X01Score(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
