/*
 * Checks boot and the title menu through key presses and the shown text. The methods run in name
 * order, so the about and help test and the boot test run before the exit test ends the MIDlet.
 * The title menu holds four entries: start, about, help and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Boot and the title menu; exit comes last, since it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameDriver {

    @Test
    public void aboutAndHelpFromTitleMenu() {
        press(RIGHT);
        waitFor("the about entry", () -> shows("关于菜单"));
        press(FIRE);
        waitFor("the about screen", () -> shows("示例发行商中国地区独家发行"));
        // Key code -7, which the driver has no name for, leaves the about screen.
        press(-7);
        waitFor("the about entry again", () -> shows("关于菜单"));
        press(RIGHT);
        waitFor("the help entry", () -> shows("帮助菜单"));
        // 53 is the MIDP code of the 5 key, which opens help here in place of fire.
        press(53);
        waitFor("the help screen", () -> shows("2键:加速"));
        press(LEFT_SOFT);
        waitFor("the help entry again", () -> shows("帮助菜单"));
        // Two steps left from help return to the first entry.
        press(LEFT);
        press(LEFT);
        waitFor("the start entry", () -> shows("开始游戏"));
    }

    @Test
    public void bootOpensStoresAndReachesTitleMenu() throws Exception {
        assertTrue(midlet.gameThread.isAlive());
        assertTrue("loading bar advanced", canvas.step > 0);
        // Opening with false throws when the store is missing, so this only passes if boot created
        // it.
        RecordStore.openRecordStore("PR002", false).closeRecordStore();
        RecordStore codes = RecordStore.openRecordStore("PAC002", false);
        assertEquals(1, codes.getNumRecords());
        String code = new String(codes.getRecord(1));
        codes.closeRecordStore();
        assertTrue(code, code.matches("[0-9]{4}"));
        // The check digit starts from 2 and adds the first three digits, mod 10. For code 1238:
        // 2+1+2+3 = 8, which matches its last digit.
        int sum = 0 + 0 + 2;
        for (int i = 0; i < 3; i++) {
            sum += code.charAt(i) - '0';
        }
        assertEquals("check digit of " + code, sum % 10, code.charAt(3) - '0');
    }

    @Test
    public void exitFromTitleMenuEndsMidlet() throws Exception {
        // Codes past the key arrays are ignored.
        canvas.keyPressed(100);
        canvas.keyReleased(100);
        canvas.keyPressed(-100);
        canvas.keyReleased(-100);
        // Left on the first entry and right on the last stay where they are.
        press(LEFT);
        press(RIGHT);
        waitFor("the about entry", () -> shows("关于菜单"));
        press(RIGHT);
        press(RIGHT);
        waitFor("the exit entry", () -> shows("退出游戏"));
        // Right on the last entry stays on exit, so a single left then lands on help.
        press(RIGHT);
        press(LEFT);
        waitFor("the help entry", () -> shows("帮助菜单"));
        press(RIGHT);
        waitFor("the exit entry", () -> shows("退出游戏"));
        press(FIRE);
        // Waits up to 60 seconds for the game thread to end after exit is chosen.
        midlet.gameThread.join(60000);
        assertFalse(midlet.gameThread.isAlive());
        // After exit, the emulator reports some other MIDlet as current, not this game.
        assertNotNull(MIDletBridge.getCurrentMIDlet());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainPRG);
    }
}
