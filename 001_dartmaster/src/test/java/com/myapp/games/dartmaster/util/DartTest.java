/*
 * Tests dart notation: parsing move text into Dart objects and writing it back, hit values, the
 * one-byte encoding and the Field lookups, including the inputs each of them rejects.
 */
package com.myapp.games.dartmaster.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.myapp.games.dartmaster.Move;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DartTest {

    @Test
    void parsesAndSerializesMoveText() {
        // T and D give factors 3 and 2, Bull is a single bull and Eye is the bull with factor 2,
        // so the hit values add up to 60 + 10 + 25 + 50 = 145.
        Move move = Move.parse("T20, D5, Bull, Eye");
        assertEquals(Arrays.asList(new Dart(Field.F20, 3), new Dart(Field.F5, 2), new Dart(Field.BULL), new Dart(Field.BULL, 2)),
                move.getDartList());
        assertEquals(60 + 10 + 25 + 50, move.countHitValues());
        assertEquals("T20, D5, Bull, Eye", Move.serialize(move));
        // toString writes Eye as B.Eye, while serialize keeps Eye, the form that parsing accepts.
        assertEquals("[T20, D5, Bull, B.Eye]", move.toString());
        // Parsing also accepts 3x as a triple, a lower-case d followed by a space, and commas
        // without a space.
        assertEquals(Arrays.asList(new Dart(Field.F1, 3), new Dart(Field.BULL, 2), new Dart(Field.F7)),
                Dart.parseList("3x1,d eye, 7"));
    }

    @Test
    void rejectsFactorsAndNumbersTheBoardDoesNotHave() {
        // The bull has no triple form, and a bare 25 is not a field number.
        assertThrows(IllegalArgumentException.class, () -> Dart.parse("T Bull"));
        assertThrows(IllegalArgumentException.class, () -> Dart.parse("T Eye"));
        assertThrows(IllegalArgumentException.class, () -> Dart.parse("25"));
        // A one-character input that names no field fails with an index error rather than
        // IllegalArgumentException.
        assertThrows(IndexOutOfBoundsException.class, () -> Dart.parse("x"));
        assertThrows(IllegalArgumentException.class, () -> new Dart(Field.BULL, 3).getValue());
        assertThrows(IllegalArgumentException.class, () -> Dart.serializeDart(new Dart(Field.BULL, 3)));
    }

    @Test
    void encodesEveryDartInOneByte() {
        assertEquals(9, Dart.asByteValue(new Dart(Field.F20, 2)));
        // Every field with factors 1 to 3 survives the byte round trip, including the bull triple
        // that getValue and serializeDart refuse.
        for (Field field : Field.values()) {
            for (int factor = 1; factor <= 3; factor++) {
                Dart dart = new Dart(field, factor);
                assertEquals(dart, Dart.fromByteValue(Dart.asByteValue(dart)));
            }
        }
    }

    @Test
    void looksUpFieldsAndScores() {
        assertEquals(Field.F20, Field.byName("20"));
        assertEquals(Field.BULL, Field.byName("Bull"));
        assertThrows(RuntimeException.class, () -> Field.byName("F20"));
        for (Field field : Field.values()) {
            assertEquals(field, Field.byOrdinal(field.ordinal()));
        }
        // A score is the field's number times the factor, 19 × 3 = 57, and a factor of 4 throws.
        assertEquals(57, Field.F19.getScore(3));
        assertEquals(50, Field.BULL.getScore(2));
        assertThrows(IllegalArgumentException.class, () -> Field.F1.getScore(4));
    }
}
