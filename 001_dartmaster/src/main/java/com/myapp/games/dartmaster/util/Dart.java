/*
 * Represents one thrown dart as a board Field plus a multiplier, and converts it to and from
 * display text, a compact text form and a single byte. parseList turns comma-separated text into
 * darts, and serializeDartList writes text that parses back to the same darts, such as "T20, D5,
 * Eye". getValue delegates to Field.getScore, which rejects factors outside 1 to 3 and a triple
 * bull; the constructor itself accepts any factor.
 */
package com.myapp.games.dartmaster.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Dart implements Serializable {

    private static final long serialVersionUID = -3764746861036083928L;

    private final Field field;

    private final int factor;

    public Dart(Field field, int factor) {
        this.field = field;
        this.factor = factor;
    }

    public Dart(Field field) {
        this(field, 1);
    }

    public Field getField() {
        return field;
    }

    public int getFactor() {
        return factor;
    }

    /**
     * Throws IllegalArgumentException through Field.getScore for a bad factor or a triple bull; a
     * double bull is worth 50.
     */
    public int getValue() {
        return field.getScore(factor);
    }

    @Override
    public String toString() {
        // A double bull gets its own text before the general switch, which would otherwise give
        // "DBull".
        if (field == Field.BULL && factor == 2) {
            return "B.Eye";
        }

        switch (factor) {
            case 1 :
                return field.toString();
            case 2 :
                return "D" + field;
            case 3 :
                return "T" + field;
            default :
                throw new IllegalStateException("Field: " + field + ", Factor: " + factor);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Dart dart = (Dart) o;

        // Compares the same two fields hashCode combines, so equal darts hash alike.
        return new EqualsBuilder().append(factor, dart.factor).append(field, dart.field).isEquals();
    }

    public static Dart fromByteValue(byte byteValue) {

        // The byte is widened unsigned because codes from 128 upward are stored negative: F1 has
        // ordinal 20, encodes to 160, is held as -96 and reads back as 160.
        int corrected = Byte.toUnsignedInt(byteValue);

        // The bits above the lowest three hold the ordinal and the lowest two hold factor minus
        // one; T20 encodes to 10, and 10 >>> 3 = 1 gives F20 while 10 & 3 = 2 gives factor 3.
        int fieldOrdinalCode = corrected >>> 3;
        int factorCode = corrected & 0B11;

        Field field = Field.byOrdinal(fieldOrdinalCode);
        return new Dart(field, factorCode + 1);
    }

    /**
     * @return 3 LSB (factor - 1): 00 =>single
     *         01 =>double
     *         10 =>triple
     *         5 MSB (field): Ordinal/enum-val: Allows encoding of
     *         at most 32 values
     */
    public static byte asByteValue(Dart dart) {
        int ordinalEncoded = dart.field.ordinal();
        if (ordinalEncoded > 0B11111) {
            throw new IllegalStateException("cannot decode more than 32 ordinals using 5 bytes: "
                    + dart);
        }

        // The ordinal takes the upper five bits and leaves the low three for the factor code; with
        // 21 fields the highest ordinal code is 20 << 3 = 160.
        int ordinalCode = ordinalEncoded << 3;

        // Factor 1, 2 or 3 becomes 0, 1 or 2, which fits the two bits fromByteValue reads back.
        int factorCode = dart.factor - 1;

        int code = factorCode | ordinalCode;
        return (byte)code;
    }

    private static String getToBinaryString(int i) { // NOSONAR binary output
        return StringUtils.leftPad("" + i, 6) + ": 0X" + Integer.toBinaryString(i);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(field).append(factor).toHashCode();
    }

    public static String serializeDart(Dart d) {
        // Bull needs its own names because the general case strips a leading F from the enum name
        // and BULL has none; only single and double are accepted.
        if (d.getField() == Field.BULL) {
            switch (d.getFactor()) {
                case 1 :
                    return "Bull";
                case 2 :
                    return "Eye";
                default :
                    throw new IllegalArgumentException("Bull x " + d.getFactor() + " ???");
            }
        }

        // F20 becomes "20", giving "20", "D20" or "T20", forms parseList accepts once lowercased.
        String fieldStr = d.getField().name().replaceFirst("^F", "");
        switch (d.getFactor()) {
            case 1 :
                return fieldStr;
            case 2 :
                return "D" + fieldStr;
            case 3 :
                return "T" + fieldStr;
            default :
                throw new IllegalArgumentException("Factor " + d.getFactor() + " ???");
        }
    }

    /**
     * Reads only the first dart and skips the leftover-text check, so "t20, junk" yields T20;
     * input that starts with no dart gives an empty list, and get(0) throws
     * IndexOutOfBoundsException.
     */
    public static Dart parse(String input) {
        return parseList(input, 1).get(0);
    }

    public static List<Dart> parseList(String input) {
        return parseList(input, Integer.MAX_VALUE);
    }

    private static List<Dart> parseList(String input, int limit) {
        List<Dart> result = new ArrayList<>();

        // Free-spacing mode ignores the pattern's blanks. Each dart must be followed by a comma or
        // end of input, and \G lets it start only where the dart before it ended. The input is
        // lowercased, so "T20" and "t20" both match.
        String text = input.toLowerCase();
        Matcher matcher = Pattern
                .compile("(?x) \\G \\s* (t|d|[1-9]x|) \\s* ([1-9][0-9]?|b|bull|be|e|bullseye|eye) \\s* (,|$) ")
                .matcher(text);
        // Position just past the last matched dart, used afterwards to find leftover text.
        int end = 0;
        // Example: "t20, d 5" matches "t20," ending at 4, then " d 5" ending at 8, giving T20 and
        // D5; a trailing comma leaves nothing to match and is accepted.
        for (int i = 0; i < limit && matcher.find(); i++) {
            end = matcher.end();

            String factorStr = matcher.group(1);
            String fieldStr = matcher.group(2);

            // These defaults serve the bull branches, which only raise the factor for the eye
            // forms.
            int factor = 1;
            Field field = Field.BULL;

            // Bull aliases come first because they restrict the factor: eye forms allow none, "d"
            // or "2x" and always become doubles, bull forms allow only none or "1x".
            switch (fieldStr) {
                case "e" :
                case "be" :
                case "eye" :
                case "bullseye" :
                    if (StringUtils.isNotBlank(factorStr) && !factorStr.equals("2x") && !factorStr.equals("d")) {
                        throw new IllegalArgumentException(
                                "Factor '" + factorStr + "' not allowed for '" + fieldStr + "'");
                    }
                    factor = 2;
                    break;
                case "b" :
                case "bull" :
                    if (StringUtils.isNotBlank(factorStr) && !factorStr.equals("1x")) {
                        throw new IllegalArgumentException(
                                "Factor not allowed for '" + fieldStr + "'");
                    }
                    break;
                default :
                    switch (factorStr) {
                        case "" :
                        case "1x" :
                            break;
                        case "d" :
                        case "2x" :
                            factor = 2;
                            break;
                        case "t" :
                        case "3x" :
                            factor = 3;
                            break;
                        default :
                            throw new IllegalArgumentException(
                                    "unrecognized factor '" + factorStr + "'");
                    }
                    // The pattern admits 1 to 99 but only F1 to F20 exist, so "25" or "60" makes
                    // Enum.valueOf throw IllegalArgumentException.
                    field = Field.valueOf("F" + fieldStr);
                    break;
            }
            result.add(new Dart(field, factor));
        }
        // A part that is no dart, such as "120" or "x", stops the matching before the end.
        if (limit == Integer.MAX_VALUE && !text.substring(end).isBlank()) {
            throw new IllegalArgumentException("unrecognized dart in '" + input + "'");
        }
        // Empty or all-blank input matches nothing yet leaves only blank text, so it yields an
        // empty list rather than an error.
        return result;
    }

    /**
     * The ", " separator is accepted by the blanks the pattern allows around each comma.
     */
    public static String serializeDartList(List<Dart> darts) {
        return darts.stream().map(Dart::serializeDart).collect(Collectors.joining(", "));
    }

}
