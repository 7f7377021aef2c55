/*
 * Tests the pattern checks on sequences of readings, each with one case just missing the rule and
 * one meeting it at its bound.
 */
package signal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Each rule just below and at its bound. */
public class SignalPatternsTest {
    /**
     * Wraps each value in an ActionRecord whose first argument is always 0, so only the values
     * matter.
     */
    private static List<ActionRecord> readings(float... values) {
        List<ActionRecord> records = new ArrayList<>();
        for (float value : values) {
            records.add(new ActionRecord(0, value));
        }
        return records;
    }

    @Test
    public void mouthNeedsTwoRisesFromClosedToOpenSkippingUnknown() {
        // Only one rise from 0 to 1 occurs here, and staying at 1 adds none.
        assertFalse(SignalPatterns.hasRepeatedUnitSpike(readings(0, 1, 1, 1)));
        assertFalse(SignalPatterns.hasRepeatedUnitSpike(readings(1, -1, 0, 1)));
        // The -1 readings are passed over, so both 0, -1, 1 runs count as rises, making two.
        assertTrue(SignalPatterns.hasRepeatedUnitSpike(readings(0, -1, 1, 0, -1, 1)));
    }

    @Test
    public void smileNeedsTwoReadingsOfAtLeastPointEight() {
        // 0.79 misses the bound, leaving only one reading at 0.8.
        assertFalse(SignalPatterns.hasRepeatedHighReading(readings(0.79f, 0.8f)));
        assertTrue(SignalPatterns.hasRepeatedHighReading(readings(0.8f, 0.5f, 0.8f)));
    }

    @Test
    public void blinkNeedsOneReadingBelowPointTwo() {
        // 0.2 itself is not below the bound.
        assertFalse(SignalPatterns.hasLowReading(readings(0.2f, 0.9f)));
        assertTrue(SignalPatterns.hasLowReading(readings(0.9f, 0.19f)));
    }

    @Test
    public void shakeNeedsBothSidesAtFifteenDegrees() {
        // 14.9 falls short of 15 on the positive side.
        assertFalse(SignalPatterns.hasWideSwing(readings(-15f, 14.9f)));
        assertTrue(SignalPatterns.hasWideSwing(readings(15f, 3f, -15f)));
    }

    @Test
    public void nodNeedsTenDegreesBetweenTwoReadingsInARow() {
        // Each step is 9.9. The jump from 0 to 19.8 does not count because those readings are not
        // neighbours.
        assertFalse(SignalPatterns.hasSharpSwing(readings(0f, 9.9f, 19.8f)));
        // A drop of exactly 10 counts, so the direction does not matter.
        assertTrue(SignalPatterns.hasSharpSwing(readings(2f, -8f)));
    }
}
