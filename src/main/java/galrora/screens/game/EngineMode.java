/*
 * Modes of play, each setting whether play is online, the gold multiplier (0.5 for Training and
 * Invitees) and a victory flag that only Battle sets.
 */
package galrora.screens.game;

public enum EngineMode {
    Training(false, 0.5f, false),
    Invitees(true, 0.5f, false),
    Battle(true, 1, true);

    EngineMode(boolean online, float goldMultiplier, boolean victory) {
        this.online = online;
        this.goldMultiplier = goldMultiplier;
        this.victory = victory;
    }

    public final boolean online;
    public final float goldMultiplier;
    public final boolean victory;
}
