/*
 * Drives races with traffic parked and checks the player's response to keys, road edges, other
 * cars and the road pattern. Each test ends by emptying the fuel and leaving through the game-over
 * results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest extends GameDriver {

    @Test
    public void raceAnswersKeysCrashesAndSpins() {
        startRace();
        waitFor("the level and stage text of the intro", () -> drawn("关卡级别： 1") && drawn("站： 1"));
        // A countdown this large keeps the road straight, so steering alone decides where the car
        // is.
        midlet.patternCountdown = 1000000; // keeps the straight road of the start
        skipIntro();
        parkTraffic();
        Car player = midlet.cars[1];

        hold(UP, "speed", () -> player.speed > 1000);
        assertTrue(player.trackPos > 0);
        int startX = player.posX;
        hold(RIGHT, "steering right", () -> player.posX > startX + 1000);
        int rightX = player.posX;
        hold(LEFT, "steering left", () -> player.posX < rightX - 1000);

        int fuel = player.fuel;
        // Holding right past the road edge causes a crash, which on stage 0 costs at least 20000
        // fuel.
        hold(RIGHT, "a crash off the road", () -> player.crashState != 0);
        assertTrue("a crash costs 20000 fuel on stage 0", fuel - player.fuel >= 20000);
        waitFor("the car back on the road", () -> player.crashState == 0);

        // A stopped car 6000 ahead; holding down flashes the headlights, and that car then moves
        // more than 1100 sideways.
        placeCar(2, 0, 6000, 0);
        hold(DOWN, "the headlights", () -> midlet.blinkTimer > 0);
        Car ahead = midlet.cars[2];
        waitFor("the car ahead to move aside", () -> ahead.checked && Math.abs(ahead.posX - player.posX) > 1100);

        // A car level with the player, 1000 to its right and moving at 1000, sends the player into
        // a negative spin.
        placeCar(2, 1000, 0, 1000);
        waitFor("a spin", () -> player.spin != 0);
        assertTrue(player.spin < 0);
        // Steering left ends the spin without a crash.
        hold(LEFT, "steering out of the spin", () -> player.spin == 0);
        assertEquals(0, player.crashState);

        player.fuel = 0;
        leaveResults();
    }

    @Test
    public void roadNarrowsWithSteeringHintAndCurves() {
        startRace();
        skipIntro();
        parkTraffic();
        RoadSegment top = midlet.segments[1];
        // Starting from the current edges, pattern 4 moves the right edge inward, so steerHint
        // becomes 2. The left edge stays at -5000, which is 50 pixels left of centre.
        midlet.prevLeft = top.leftEdge;
        midlet.prevRight = top.rightEdge;
        midlet.roadPattern = 4;
        midlet.patternLength = 1000;
        midlet.patternCountdown = 1000;
        hold(UP, "the right edge to move in", () -> midlet.steerHint == 2 && midlet.segments[3].rightEdge < 5000);
        assertTrue(top.rightEdge < 5000);
        assertTrue(top.curve < 2000);
        assertEquals(-5000, top.leftEdge);
        midlet.cars[1].fuel = 0;
        leaveResults();
    }
}
