/*
 * Round-trips a Cricket game and an X01 game through JpaDatabaseAccess on an in-memory H2
 * database, then saves the loaded games again and reloads them. The checks cover lookup by owner
 * name, one shared Player object across games, game settings, scores and statistics.
 */
package com.myapp.games.dartmaster.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DatabaseAccessTest {

    @Test
    void savesGamesAndLoadsThemBack() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so what one entity manager saves is still there for the next.
        DatabaseAccess database = new JpaDatabaseAccess("jdbc:h2:mem:DatabaseAccessTest;DB_CLOSE_DELAY=-1");
        Player alice = new Player("Alice");
        Player bob = new Player("Bob");
        Cricket cricket = new Cricket();
        cricket.setAimingAt(Arrays.asList(Field.F20, Field.BULL));
        cricket.setCutThroat(false);
        cricket.init(alice, bob);
        cricket.makeMove(Move.parse("T20, 20"));
        X01Game x01 = new X01Game();
        x01.setInitialScore(301);
        x01.setDoubleOut(true);
        x01.init(bob, alice);
        x01.makeMove(Move.parse("T20"));
        database.saveGames(alice, Arrays.asList(cricket, x01));
        // A game owned by carol is saved as well, so the lookup below has to leave it out.
        database.saveGames(new Player("Carol"), Arrays.asList(new X01Game()));

        // A new, unsaved Player whose name is in lower case finds alice's games, as the lookup
        // ignores case; the order by creation date and id puts cricket before x01.
        List<AbstractGame> games = database.getSavedGames(new Player("alice"));
        assertEquals(2, games.size());
        Cricket cricketBack = (Cricket) games.get(0);
        X01Game x01Back = (X01Game) games.get(1);
        List<Player> players = cricketBack.getPlayers();
        assertEquals(Arrays.asList("Alice", "Bob"), players.stream().map(Player::getName).collect(Collectors.toList()));
        // alice is one object in both loaded games, as both refer to the same Player row and one
        // entity manager loaded them.
        assertSame(players.get(0), x01Back.getPlayers().get(1));
        assertSame(players.get(1), cricketBack.getCurrentPlayer());
        assertEquals("Alice", cricketBack.getOwner().getName());
        assertNotNull(cricketBack.getCreationDate());
        assertNotNull(cricketBack.getLastSaveDate());
        assertEquals(cricket.getAimingAt(), cricketBack.getAimingAt());
        assertEquals(false, cricketBack.isCutThroat());
        // T20 plus 20 makes four hits on 20, counted beyond the three that close it, and the spare
        // single gave bob 20 points.
        assertEquals(4, cricketBack.getCricketScore(players.get(0)).getHitCount(Field.F20));
        assertEquals(20, cricketBack.getCricketScore(players.get(1)).getPoints());
        assertEquals(alice.getStatistics(), players.get(0).getStatistics());
        assertEquals(301, x01Back.getInitialScore());
        assertTrue(x01Back.isDoubleOut());
        // bob's T20 takes 301 down to 241.
        assertEquals(241, x01Back.getScore(x01Back.getPlayers().get(0)));
        assertTrue(x01Back.isRunning());

        // saving the loaded games again updates them, and play goes on
        x01Back.makeMove(Move.parse("D20"));
        // Saving the loaded, detached games goes through merge, so there are still two games
        // afterwards, not four.
        database.saveGames(alice, games);
        games = database.getSavedGames(alice);
        assertEquals(2, games.size());
        // alice, second in x01's player order, throws D20 and goes from 301 to 261.
        assertEquals(261, ((X01Game) games.get(1)).getScore(games.get(1).getPlayers().get(1)));
    }
}
