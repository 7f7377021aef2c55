package signal;

/**
 * One reading of the current action: a mouth state, a probability or a head angle.
 */
public class ActionRecord {
    public final int action;
    public final float value;

    public ActionRecord(int action, float value) {
        this.action = action;
        this.value = value;
    }
}
