/*
 * Checks fuel with traffic parked: fuel burns while driving, a fuel car refills the tank up to a
 * cap, and an empty tank ends the run.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FuelTest extends GameDriver {

    @Test
    public void fuelCarRefillsUpToFullTankAndEmptyTankEndsRun() {
        startRace();
        skipIntro();
        parkTraffic();
        Car player = midlet.cars[1];
        int fuel = player.fuel;
        waitFor("fuel burning", () -> player.fuel < fuel);

        player.fuel = 100000;
        placeCar(13, 0, 0, 0);
        waitFor("a refill", () -> player.fuel > 300000);
        // 100000 plus the 300000 refill gives 400000; the lower bound allows up to 10000 to burn
        // before the check.
        assertTrue("adds 300000", player.fuel > 390000 && player.fuel <= 400000);

        waitFor("the fuel car to move on", () -> midlet.cars[2].type != 13);
        placeCar(13, 0, 0, 0);
        waitFor("a second refill", () -> player.fuel > 470000);
        // About 390000 plus 300000 would pass 480000, so the refill is cut to the full tank.
        assertTrue("capped at a full tank", player.fuel <= 480000);

        player.fuel = 0;
        waitFor("the out-of-fuel message", () -> drawn("游戏结束 "));
        leaveResults();
    }
}
