package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * NPC action 6: a patrol walked as a step list (see WalkingActor.setSteps).
 */
public class PatrolData {
    int[] directions;
    int[] counts;
    int[] limits;
    boolean[] reverse;

    /**
     * u1 n, then n times: u1 direction (0 up, 1 down, 2 left, 3 right), s2 distance in pixels,
     * s2 pixels per tick, bool walk backwards.
     */
    public void read(DataInputStream in) throws IOException {
        int n = in.read();
        directions = new int[n];
        counts = new int[n];
        limits = new int[n];
        reverse = new boolean[n];
        for (int i = 0; i < n; i++) {
            directions[i] = in.read();
            counts[i] = in.readShort();
            limits[i] = in.readShort();
            reverse[i] = in.readBoolean();
        }
    }

    // step() uses up the counts, so every patrol walks a fresh copy of them.
    public void apply(Monster npc) {
        int[] left = new int[counts.length];
        System.arraycopy(counts, 0, left, 0, counts.length);
        npc.setSteps(directions, left, limits, reverse);
    }
}
