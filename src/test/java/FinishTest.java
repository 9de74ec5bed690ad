/*
 * Checks that finishing races moves the game through levels, stages and weather to the game-over
 * results. The player is placed near the end of the track so that each race finishes by itself.
 * After each race, fire opens the next intro, where the expected level, stage and weather flags
 * are checked. The rank is checked to shrink over the first stage cycle and to refill when the
 * stage wraps to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishTest extends GameDriver {

    /** Drives the current race into its last stretch, where it finishes by itself. */
    static void finishRace() {
        skipIntro();
        // Puts the player 25000 short of the track length, so the race reaches its finish without
        // steering.
        midlet.cars[1].trackPos = midlet.trackLength - 25000;
        waitFor("the finish", () -> midlet.cars[1].finished);
        waitFor("the results", () -> showsStart("一圈的时间："));
    }

    static void nextRace(int level, int stage) {
        press(FIRE);
        waitForIntro();
        assertEquals(level, midlet.level);
        assertEquals(stage, midlet.stage);
        // Expects rain on levels 2, 5 and 14, snow on 3 and 13, and the tunnel on 4, 7 and 11;
        // every other level expects each flag off.
        assertEquals("rain", level == 2 || level == 5 || level == 14, midlet.rain);
        assertEquals("snow", level == 3 || level == 13, midlet.snow);
        assertEquals("tunnel", level == 4 || level == 7 || level == 11, midlet.tunnel);
    }

    @Test
    public void finishedRacesLeadThroughLevelsAndStagesToGameEnd() {
        startRace();
        finishRace();
        int score = midlet.cars[1].score;
        assertTrue(score > 0);
        waitFor("the score", () -> drawn("得分： " + score));
        waitFor("the rank", () -> drawn("排名：" + midlet.cars[1].bonus));
        for (int level = 1; level <= 4; level++) {
            nextRace(level, level);
            finishRace();
        }
        assertTrue(midlet.cars[1].bonus < 30);
        nextRace(5, 0);
        assertEquals("a new stage cycle refills the rank", 30, midlet.cars[1].bonus);
        // Only the level is set; the stage stays 0 from the level 5 race, and the next intro
        // expects level 14 with stage 1.
        midlet.level = 13;
        finishRace();
        nextRace(14, 1);
        finishRace();
        // After the level 14 race, fire leads to the game-over results instead of another intro.
        press(FIRE);
        leaveResults();
    }
}
