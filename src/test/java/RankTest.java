/*
 * Checks the rank: leaving a rank car (type 6) behind lowers the rank by one, but never below 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RankTest extends GameDriver {

    @Test
    public void leavingRankCarBehindLowersRankNotBelowOne() {
        startRace();
        waitFor("the rank at the start", () -> drawn("排名： 30"));
        skipIntro();
        parkTraffic();
        assertEquals(30, midlet.cars[1].bonus);

        // A stopped rank car 11000 behind is recycled, which takes the rank from 30 to 29.
        placeCar(6, 0, -11000, 0);
        waitFor("the rank car recycled", () -> midlet.cars[2].type != 6);
        assertEquals(29, midlet.cars[1].bonus);
        waitFor("the new rank shown", () -> drawn("排名： 29"));

        // At rank 1, the same pass leaves the rank at 1.
        midlet.cars[1].bonus = 1;
        placeCar(6, 0, -11000, 0);
        waitFor("the rank car recycled", () -> midlet.cars[2].type != 6);
        assertEquals(1, midlet.cars[1].bonus);

        midlet.cars[1].fuel = 0;
        leaveResults();
    }
}
