package signal;

import java.util.List;

/**
 * Checks over the current action's readings, oldest first; each returns true when the action is
 * done.
 */
public final class SignalPatterns {
    private SignalPatterns() {
    }

    /**
     * Mouth readings: 1 open, 0 closed, -1 neither. Done after two rises from closed to open;
     * readings of -1 are skipped.
     */
    public static boolean hasRepeatedUnitSpike(List<ActionRecord> records) {
        int rises = 0;
        float last = -1f;
        for (ActionRecord record : records) {
            if (record.value == -1f) {
                continue;
            }
            if (last == 0f && record.value == 1f) {
                rises++;
            }
            last = record.value;
        }
        return rises >= 2;
    }

    /** Smile probabilities: done when two readings are at least 0.8. */
    public static boolean hasRepeatedHighReading(List<ActionRecord> records) {
        int high = 0;
        for (ActionRecord record : records) {
            if (record.value >= 0.8f) {
                high++;
            }
        }
        return high >= 2;
    }

    /** Eye-open probabilities: done when one reading is below 0.2. */
    public static boolean hasLowReading(List<ActionRecord> records) {
        for (ActionRecord record : records) {
            if (record.value < 0.2f) {
                return true;
            }
        }
        return false;
    }

    /** Head yaw in degrees: done when the readings reach both -15 or less and +15 or more. */
    public static boolean hasWideSwing(List<ActionRecord> records) {
        boolean left = false, right = false;
        for (ActionRecord record : records) {
            left |= record.value <= -15f;
            right |= record.value >= 15f;
        }
        return left && right;
    }

    /** Head pitch in degrees: done when two readings in a row differ by 10 or more. */
    public static boolean hasSharpSwing(List<ActionRecord> records) {
        for (int i = 1; i < records.size(); i++) {
            if (Math.abs(records.get(i).value - records.get(i - 1).value) >= 10f) {
                return true;
            }
        }
        return false;
    }
}
