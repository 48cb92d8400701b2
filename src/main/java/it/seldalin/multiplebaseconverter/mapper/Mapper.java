/*
 * Converts a number written in binary, octal, decimal or hexadecimal, optionally with a fractional
 * part, into another of those bases. The private constructor, reached through getMapper, splits
 * the input into integer and fractional digit strings and a digit array. convert turns the integer
 * part through long parsing and formatting. It turns the fractional part through toDecimal, which
 * sums it as a float, and toRadix, which expands that float into target-base digits. getNumber
 * trims the joined result and restores a comma separator, and convert overwrites the instance's
 * integer and fractional fields as it goes.
 */
package it.seldalin.multiplebaseconverter.mapper;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Mapper {

    /**
     * Length of the digit array toRadix fills for non-decimal targets; unused trailing slots stay
     * zero and getNumber trims them.
     */
    private final int SIGNIFICANT_DIGITS = 500;

    /**
     * Digit strings on each side of the separator; either may be null after construction, and
     * convert replaces them with converted digits.
     */
    private String integer, fractional;
    /**
     * Raw input, kept so convert can check for separators and getNumber can tell whether a comma
     * was used.
     */
    private String number;
    private Base from, to;

    private DecimalFormat df;

    private boolean fractionalFlag;

    /**
     * Fractional digits as numeric values, defaulting to a single zero when the input has no
     * fractional part.
     */
    private int[] fract;

    private Mapper(String number, Base from, Base to, boolean fractionalFlag) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        // The all-# pattern has no minimum integer digits, so a value below one formats as, for
        // example, ".5", which the final join relies on; US symbols keep the separator a dot on
        // any device locale.
        df = new DecimalFormat("####################", symbols);
        df.setMaximumFractionDigits(SIGNIFICANT_DIGITS);

        this.fractionalFlag = fractionalFlag;
        this.from = from;
        this.to = to;

        this.number = number;

        // Commas become dots so both separators parse alike; StringUtils.split drops empty tokens,
        // so "3." and ".5" each give one token, which is why a leading dot is checked separately
        // below.
        String num = StringUtils.replaceChars(number, ',', '.');
        if (StringUtils.isNotBlank(num)) {
            String[] numbers = StringUtils.split(num, '.');

            if (StringUtils.countMatches(num, ".") > 1) {
                throw new IllegalArgumentException();
            }

            // A lone separator leaves both parts unset, and convert returns it unchanged.
            if (!num.equals(".")) {
                if (num.startsWith(".")) {
                    this.fractional = numbers[0];
                    fract = fromStringToIntArray(fractional);
                } else {
                    this.integer = numbers[0];
                }
            }

            if (numbers.length > 1) {
                this.fractional = numbers[1];
                fract = fromStringToIntArray(fractional);
            }

            if (fract == null) {
                fract = new int[]{0};
            }
        }
    }

    /**
     * Each call builds a fresh instance, since convert changes the instance's fields.
     */
    public static Mapper getMapper(String number, Base from, Base to, boolean fractionalFlag) {
        return new Mapper(number, from, to, fractionalFlag);
    }

    private int[] fromStringToIntArray(String str) {
        int[] result = new int[str.length()];
        int i = 0;

        // Character.getNumericValue maps '0'-'9' to 0-9 and letters to 10 and up in either case,
        // so 'a' and 'A' both become 10.
        for (char c : str.toCharArray()) {
            result[i++] = Character.getNumericValue(c);
        }

        return result;
    }

    /**
     * toRadix produces values below radix, so each value becomes exactly one character.
     */
    private String fromIntArrayToString(int[] arr, int radix) {
        StringBuilder sb = new StringBuilder();

        for (int i : arr) {
            sb.append(Integer.toString(i, radix));
        }

        return sb.toString();
    }

    /**
     * Returns "" when the input held no digits, or the input itself when it was only a separator;
     * parse failures and integer parts above Integer.MAX_VALUE raise IllegalArgumentException.
     */
    public String convert() {
        StringBuilder sb = new StringBuilder();

        // With fractions disabled, any separator stops the conversion, and the thrown error's
        // message keeps only the digits, so "1.5" gives "15".
        if (!fractionalFlag && ((number.contains(".") || number.contains(",")))) {
            throw new IllegalAccessError(number.replaceAll("[^\\d]", ""));
        }
        if (!this.number.equals(".") && !this.number.equals(",")) {
            if (StringUtils.isBlank(integer) && StringUtils.isBlank(fractional)) {
                return "";
            } else {
                // A missing side defaults to "0" so parsing and the same-base join always have
                // digits.
                if (StringUtils.isBlank(integer)) {
                    integer = "0";
                }

                if (StringUtils.isBlank(fractional)) {
                    fractional = "0";
                }
            }

            // BIN -------------------------------

            if (from.equals(Base.BIN)) {

                long binary;

                try {
                    // Parse failures and values above Integer.MAX_VALUE both surface as
                    // IllegalArgumentException; the same check repeats for each source base.
                    binary = Long.parseLong(integer, 2);

                    if (binary > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException();
                    }

                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException();
                }

                switch (to) {
                    case BIN:
                        // Same base: only rejoin and trim, so "0010.100" comes back as "10.1".
                        sb.append(this.integer)
                                .append('.')
                                .append(this.fractional.replace(".", ""));
                        return getNumber(sb.toString());
                    case OCT:
                        integer = Long.toOctalString(binary);
                        // Example: "101.1" to octal gives integer "5"; fract {1} sums to 0.5,
                        // toRadix yields 4 then zeros, and getNumber trims this to "5.4".
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 2), 8, SIGNIFICANT_DIGITS), 8);
                        break;
                    case HEX:
                        integer = Long.toHexString(binary);
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 2), 16, SIGNIFICANT_DIGITS), 16);
                        break;
                    case DEC:
                        integer = Long.toString(binary);
                        // df formats 0.5 as ".5", so the final join adds no second dot and "101.1"
                        // becomes "5.5".
                        fractional = df.format(toDecimal(fract, 2));
                        break;
                }
            }

            // HEX -------------------------------

            else if (from.equals(Base.HEX)) {

                long hex;

                try {
                    hex = Long.parseLong(integer, 16);

                    if (hex > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException();
                    }

                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException();
                }

                switch (to) {
                    case BIN:
                        integer = Long.toBinaryString(hex);
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 16), 2, SIGNIFICANT_DIGITS), 2);
                        break;

                    case OCT:
                        integer = Long.toOctalString(hex);
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 16), 8, SIGNIFICANT_DIGITS), 8);
                        break;

                    case HEX:
                        sb.append(this.integer)
                                .append('.')
                                .append(this.fractional.replace(".", ""));
                        return getNumber(sb.toString());
                    case DEC:
                        integer = Long.toString(hex);
                        fractional = df.format(toDecimal(fract, 16));
                        break;
                }

            }

            // OCT -------------------------------

            else if (from.equals(Base.OCT)) {

                long oct;

                try {
                    oct = Long.parseLong(integer, 8);

                    if (oct > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException();
                    }

                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException();
                }

                switch (to) {
                    case BIN:
                        integer = Long.toBinaryString(oct);
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 8), 2, SIGNIFICANT_DIGITS), 2);
                        break;

                    case OCT:
                        sb.append(this.integer)
                                .append('.')
                                .append(this.fractional.replace(".", ""));
                        return getNumber(sb.toString());

                    case HEX:
                        integer = Long.toHexString(oct);
                        fractional = fromIntArrayToString(toRadix(toDecimal(fract, 8), 16, SIGNIFICANT_DIGITS), 16);
                        break;
                    case DEC:
                        integer = Long.toString(oct);
                        fractional = df.format(toDecimal(fract, 8));
                        break;
                }

            }

            // DEC -------------------------------

            else {

                // BigInteger throws NumberFormatException, an IllegalArgumentException, on
                // non-digit text, and lets large values reach the range check without overflow.
                BigInteger dec = new BigInteger(integer);

                if (dec.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                    throw new IllegalArgumentException();

                }
                switch (to) {
                    case BIN:
                        integer = Long.toBinaryString(dec.longValue());
                        // Decimal fraction digits are read back as a float rather than through
                        // fract: "25" becomes 0.25, which toRadix turns into {0, 1, 0, ...},
                        // giving "0.01".
                        fractional = fromIntArrayToString(toRadix(Float.valueOf("0." + fractional), 2, SIGNIFICANT_DIGITS), 2);
                        break;
                    case OCT:
                        integer = Long.toOctalString(dec.longValue());
                        fractional = fromIntArrayToString(toRadix(Float.valueOf("0." + fractional), 8, SIGNIFICANT_DIGITS), 8);
                        break;
                    case HEX:
                        integer = Long.toHexString(dec.longValue());
                        fractional = fromIntArrayToString(toRadix(Float.valueOf("0." + fractional), 16, SIGNIFICANT_DIGITS), 16);
                        break;
                    case DEC:
                        sb.append(this.integer)
                                .append('.')
                                .append(this.fractional.replace(".", ""));
                        return getNumber(sb.toString());
                }
            }

            sb.append(this.integer);
            // Skip the dot when the fraction already starts with one, as df output for DEC targets
            // does.
            if (!this.fractional.startsWith(".")) {
                sb.append('.');
            }
            sb.append(this.fractional);

            return getNumber(sb.toString());
        } else {
            return number;
        }
    }

    /**
     * Trims leading and trailing zeros, then repairs the edges: "0.0" becomes ".", then "0.", then
     * "0". Upper-casing makes hex letters from Long.toHexString and Integer.toString appear as
     * A-F.
     */
    private String getNumber(String numberToReformat) {
        String number = numberToReformat.replaceAll("(^[0]*)|([0]*$)", "");

        if (number.startsWith(".")) {
            number = "0" + number;
        }

        if (number.endsWith(".")) {
            number = StringUtils.remove(number, '.');
        }

        // Restore the comma if the original input used one.
        if (this.number.contains(",")) {
            number = StringUtils.replaceChars(number, '.', ',');
        }

        return number.toUpperCase();
    }

    /**
     * Expands the fractional part of v by repeated multiplication, taking each integer part as the
     * next digit. It stops once the remainder reaches zero and leaves the remaining slots zero.
     * Example: 0.25 in base 2 gives 0.5 → 0, then 1.0 → 1. A radix below 2 returns null.
     */
    public static int[] toRadix(float v, int radix, int significantFigures) {

        if (radix < 2) {
            return null;
        }

        float fractional = v - ((long) v);

        int[] digits = new int[significantFigures];

        for (int i = 0; i < significantFigures && fractional != 0; i++) {

            fractional *= radix;

            digits[i] = (int) fractional;

            if ((long) fractional >= 1) {
                fractional -= (long) fractional;
            }
        }

        return digits;
    }

    /**
     * Weights the digits 1/radix, 1/radix², and so on, summing in float; {1, 0, 1} in base 2 gives
     * 0.5 + 0 + 0.125 = 0.625, and an empty array gives 0.
     */
    public static float toDecimal(int[] v, int radix) {

        if (radix < 2) {
            throw new IllegalArgumentException();
        }

        float result = 0F;

        float exp = 1F / radix;

        for (int i : v) {
            result += (i * exp);
            exp /= radix;
        }

        return result;
    }

    public enum Base {
        DEC, BIN, HEX, OCT
    }
}
