/*
 * Checks the pause menu during a race. It is opened either by the left soft key or by hiding the
 * canvas behind another screen. From the pause menu the entries are continue, about, help and back
 * to the title menu. The last entry ends the run through the game-over results.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameDriver {

    @Test
    public void leftSoftKeyPausesAndMenuLeadsToAboutHelpAndTitle() {
        startRace();
        skipIntro();
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> shows("继续游戏"));
        press(FIRE);
        // During a race the first text drawn is all digits, which tells the race apart from the
        // menu.
        waitFor("the race again", () -> canvas.queued_t[0].matches("[0-9]+"));

        press(LEFT_SOFT);
        waitFor("the pause menu", () -> shows("继续游戏"));
        press(RIGHT);
        waitFor("the about entry", () -> shows("关于菜单"));
        press(FIRE);
        waitFor("the about screen", () -> shows("示例发行商中国地区独家发行"));
        // In the pause menu, fire leaves the about screen.
        press(FIRE);
        waitFor("the about entry again", () -> shows("关于菜单"));
        // Right moves to help, and fire opens it without waiting for the entry text.
        press(RIGHT);
        press(FIRE);
        waitFor("the help screen", () -> shows("2键:加速"));
        press(FIRE);
        waitFor("the help entry again", () -> shows("帮助菜单"));
        press(RIGHT);
        waitFor("the title-menu entry", () -> shows("回主菜单"));
        press(FIRE);
        leaveResults();
    }

    @Test
    public void hidingCanvasPausesAndMenuLeadsToTitle() {
        startRace();
        skipIntro();
        Display display = Display.getDisplay(midlet);
        // Showing another screen hides the canvas, which sets the static paused flag.
        display.setCurrent(new Form("call"));
        waitFor("the pause flag", () -> MainPRG.paused);
        // Bringing the canvas back shows the pause menu, not the race.
        display.setCurrent(canvas);
        waitFor("the pause menu", () -> shows("继续游戏"));
        // Three steps right from continue reach the title-menu entry.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        waitFor("the title-menu entry", () -> shows("回主菜单"));
        press(FIRE);
        leaveResults();
    }
}
