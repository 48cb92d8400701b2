/*
 * Checks Mapper, which getMapper builds from a number string, its source and target Base and
 * whether fractions are allowed, and which convert() then reads out. The tests cover one value
 * converted between every pair of bases, separators and empty input, the int range limit, invalid
 * digits, and the static toRadix and toDecimal fraction helpers.
 */
package it.seldalin.multiplebaseconverter.mapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import it.seldalin.multiplebaseconverter.mapper.Mapper.Base;

import org.junit.Test;

public class MapperTest {

    /**
     * Same order as the value arrays below, so values[i] is written in BASES[i].
     */
    private static final Base[] BASES = {Base.DEC, Base.BIN, Base.OCT, Base.HEX};

    private static String convert(String number, Base from, Base to, boolean fractionalFlag) {
        return Mapper.getMapper(number, from, to, fractionalFlag).convert();
    }

    private static void assertEveryBaseIntoEveryOther(String[] values, boolean fractionalFlag) {
        for (int from = 0; from < BASES.length; from++) {
            for (int to = 0; to < BASES.length; to++) {
                // The pairs include from == to, so each value must also come back unchanged in its
                // own base.
                assertEquals(BASES[from] + " to " + BASES[to], values[to],
                        convert(values[from], BASES[from], BASES[to], fractionalFlag));
            }
        }
    }

    @Test
    public void convertsIntegersBetweenEveryPairOfBases() {
        assertEveryBaseIntoEveryOther(new String[]{"255", "11111111", "377", "FF"}, false);
        // Leading zeros are dropped and hex letters come out upper case.
        assertEquals("FF", convert("00ff", Base.HEX, Base.HEX, false));
    }

    @Test
    public void convertsFractionsBetweenEveryPairOfBases() {
        assertEveryBaseIntoEveryOther(new String[]{"10.25", "1010.01", "12.2", "A.4"}, true);
        assertEquals("1010,01", convert("10,25", Base.DEC, Base.BIN, true));
        // A zero fraction is dropped entirely.
        assertEquals("101", convert("5.0", Base.DEC, Base.BIN, true));
    }

    @Test
    public void leadingOrLoneSeparatorAndEmptyInput() {
        // One half is the binary digit 1 after the point, and a leading 0 is added.
        assertEquals("0.1", convert(".5", Base.DEC, Base.BIN, true));
        // A lone separator is returned as it is.
        assertEquals(".", convert(".", Base.HEX, Base.DEC, true));
        assertEquals(",", convert(",", Base.BIN, Base.OCT, true));
        assertEquals("", convert("", Base.DEC, Base.HEX, false));
        // Two separators fail already in getMapper, before convert.
        assertThrows(IllegalArgumentException.class, () -> Mapper.getMapper("1.2.3", Base.DEC, Base.BIN, true));
    }

    @Test
    public void refusesValuesAboveIntRangeInEveryBase() {
        String[] max = {"2147483647", "1111111111111111111111111111111", "17777777777", "7FFFFFFF"};
        String[] aboveMax = {"2147483648", "10000000000000000000000000000000", "20000000000", "80000000"};
        for (int i = 0; i < BASES.length; i++) {
            assertEquals(max[0], convert(max[i], BASES[i], Base.DEC, false));
            Base from = BASES[i];
            String tooLarge = aboveMax[i];
            assertThrows(from.name(), IllegalArgumentException.class, () -> convert(tooLarge, from, Base.DEC, false));
        }
        // A 94-digit binary string far past the int range must fail too, not only values just
        // above it.
        assertThrows(IllegalArgumentException.class, () -> convert("1" + max[1] + max[1] + max[1], Base.BIN, Base.DEC, false));
    }

    @Test
    public void refusesDigitsTheBaseDoesNotHave() {
        assertThrows(IllegalArgumentException.class, () -> convert("102", Base.BIN, Base.DEC, false));
        assertThrows(IllegalArgumentException.class, () -> convert("78", Base.OCT, Base.DEC, false));
        assertThrows(IllegalArgumentException.class, () -> convert("FG", Base.HEX, Base.DEC, false));
        // NumberFormatException, a subclass of IllegalArgumentException, is required for a letter
        // in decimal input.
        assertThrows(NumberFormatException.class, () -> convert("1A", Base.DEC, Base.BIN, false));
    }

    @Test
    public void separatorInIntegerOnlyModeFailsWithTheDigitsAlone() {
        IllegalAccessError error = assertThrows(IllegalAccessError.class, () -> convert("1A2,5", Base.HEX, Base.DEC, false));
        // The letter and the separator are both missing from the message, which keeps only 1, 2
        // and 5.
        assertEquals("125", error.getMessage());
        // Even a trailing separator with no fraction digits fails in integer mode.
        assertThrows(IllegalAccessError.class, () -> convert("7.", Base.DEC, Base.DEC, false));
    }

    @Test
    public void radixHelpersExpandAndSumDigitsAndRefuseRadixBelowTwo() {
        // 0.75 × 2 = 1.5 gives 1, then 0.5 × 2 = 1.0 gives 1, and the remaining zero fills the
        // rest of the four digits asked for.
        assertArrayEquals(new int[]{1, 1, 0, 0}, Mapper.toRadix(0.75f, 2, 4));
        // 1/2 + 1/4 = 0.75 exactly, hence the zero delta.
        assertEquals(0.75f, Mapper.toDecimal(new int[]{1, 1}, 2), 0f);
        // Radix 1 gives null from toRadix but throws from toDecimal.
        assertNull(Mapper.toRadix(0.5f, 1, 4));
        assertThrows(IllegalArgumentException.class, () -> Mapper.toDecimal(new int[]{1}, 1));
    }
}
