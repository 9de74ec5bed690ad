/*
 * Runs a top-down road racing game on a MIDP canvas. The constructor starts a thread whose run
 * method enters the title menu, which loads images and loops until the exit option is chosen.
 * Starting a game calls runLevel, which runs races one after another. Each race is runRace's
 * per-frame loop: scroll the road, update and draw cars, draw weather and HUD, resolve collisions
 * and read input, with a pause menu reachable from it. All screens share this object's fields
 * (road rows, cars with index 1 as the player and 2 to 6 as traffic, camera position, timers), and
 * positions and speeds are in hundredths of a pixel, divided by 100 when drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point.
 *
 * <p>This class boots the game, shows the menu system, and drives the main
 * gameplay loop. It also owns the high-level state used by the race scene,
 * including the road segments, opponent cars, HUD flags, and timing values.
 */
public class MainPRG extends MIDlet implements Runnable {

    /**
     * Obtained in the constructor; startApp shows the canvas on it and pauseApp clears it.
     */
    private Display display;
    /**
     * Every screen in this class draws, loads images, reads keys and paces frames through this one
     * canvas.
     */
    public GameCanvas canvas;
    /**
     * Public and static; when set, runRace opens the pause menu after the current frame, and the
     * pause menu clears it on resume or on return to the main menu.
     */
    public static boolean paused = false;
    /**
     * Recomputed by drawHeadlight each frame as blinkTimer > 0; while true, updateCar lets a
     * traffic car just ahead of the player dodge once.
     */
    public boolean flashing = true;
    // Set once the player is in the final stretch; the camera stops following then.
    public boolean finishing = false;
    // Switches the race renderer into tunnel mode for the current level.
    public boolean tunnel = false;
    // Enables rain particle effects for the current level.
    public boolean rain = false;
    // Enables snow particle effects for the current level.
    public boolean snow = false;
    /**
     * Created with this object as its Runnable, so starting it in the constructor runs run() and
     * with it the whole menu and game flow on this thread.
     */
    public Thread gameThread = new Thread(this);
    // Timer controlling how long the headlight state remains active.
    public int blinkTimer = 0;
    /**
     * Fifty-two slots for snowflake positions; initSnow fills indices 1 to 50 and drawWeather
     * moves and draws indices 1 to 25.
     */
    public int[] snowX = new int[52];
    public int[] snowY = new int[52];
    /**
     * Extra vertical shift subtracted from every car's screenY; runTitleMenu sets it to (208 -
     * screenHeight) * 70, clamped at 0, so a 208-pixel screen gives 0 and a 180-pixel one gives
     * 1960.
     */
    public int horizonOffset;
    /**
     * Number of track quarters at which a type 13 car has been spawned this race; updateCar
     * compares the player's trackPos against (quarterCount + 1) * trackLength / 4.
     */
    public int quarterCount = 0;
    /**
     * Counter for the sevenths of the track used to spawn type 6 cars; runLevel starts it at 5 and
     * updateCar decrements it whenever a type 6 car pulls far ahead, lowering the next threshold
     * (seventhCount + 1) * trackLength / 7.
     */
    public int seventhCount = 0;
    // Current stage index inside the stage cycle.
    public int stage = 0;
    // Current level index; increases with each finished race.
    public int level = 0;
    // Non-zero once the run has ended, e.g. when the player runs out of fuel.
    public int outOfFuel = 0;
    /**
     * Counts frames on which the out-of-fuel text was shown; runRace ends the race once it exceeds
     * 10.
     */
    public int fuelOutTicks = 0;
    // Frames remaining for the active status message.
    public int messageTimer = 0;
    /**
     * Finish distance in track units; runLevel overwrites this starting value with 3000000 + level
     * * 100000 before each race.
     */
    public int trackLength = 300000;
    /**
     * Track position that all cars' screenY is measured from; it follows the player's trackPos
     * until the final stretch.
     */
    public int cameraPos = 0;
    /**
     * Road edges recorded when the current road pattern began; updateRoadCurve compares them with
     * the newest row to choose a steering hint.
     */
    public int prevLeft = 0;
    public int prevRight = 0;
    /**
     * Race clock in milliseconds, advanced by a fixed 55 per frame after the start and shown by
     * showResults through formatTime.
     */
    public int elapsedMs = 0;
    /**
     * Frame counter used for blinking; runRace wraps it after 5 and showResults after 10, and many
     * draws test it against 2 or 5.
     */
    public int animFrame = 0;
    /**
     * Rows left before updateRoadCurve may place another object on the left side; rightSpawnTimer
     * does the same for the right.
     */
    public int leftSpawnTimer = 0;
    public int rightSpawnTimer = 0;
    /**
     * Frames since the race screen opened; after 70, raceStarted becomes 1.
     */
    public int introTimer = 0;
    /**
     * Zero during the countdown, when cars do not move, input is ignored and the level and stage
     * labels show.
     */
    public int raceStarted = 0;
    /**
     * Selects one of five edge and curve target sets in updateRoadCurve; 0 is the straight
     * default.
     */
    public int roadPattern = 0;
    /**
     * Rows left before a new pattern is picked; each new top row decrements it.
     */
    public int patternCountdown = 50;
    /**
     * Length of the current pattern when it was picked; steering hints can appear only in its
     * first 15 rows.
     */
    public int patternLength = 0;
    /**
     * 0 for none, otherwise 1 to 3, added to hudSpriteBase to pick the hint image drawn by
     * drawSteerHint.
     */
    public int steerHint = 0;
    public int roadSpriteBase = 40;  // base image index of the road sprites
    public int carSpriteBase = 70;   // base image index of the car sprites
    public int hudSpriteBase = 10;   // base image index of the HUD sprites
    /**
     * Number of car types; drives how many car sprite pairs runLevel loads and the range of random
     * types given to respawned traffic.
     */
    public int carCount = 0;
    /**
     * Traffic cars whose index is above this become inactive when respawned and stop being
     * updated.
     */
    public int activeCarLimit = 0;
    /**
     * Road rows; row 1 is the newest at the top of the screen, and scrollRoad shifts rows toward
     * higher indices, up to 13, as the player advances.
     */
    public RoadSegment[] segments = new RoadSegment[30];
    /**
     * Index 1 is the player and 2 to 6 are traffic; runTitleMenu creates entries 0 to 13, which
     * the first runLevel sprite loop needs because it writes cars[1..carCount] with carCount 13.
     */
    public Car[] cars = new Car[50];
    
    
	/**
	 * Body of gameThread; the whole program flow runs from here until the title menu exits.
	 */
	public final void run()

	{

		runTitleMenu();

	}
	
    
    /**
     * gameThread already exists here because field initializers run before this body, so the
     * thread can be started as soon as the canvas and display are set.
     */
    public MainPRG() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            this.display = Display.getDisplay(this);
            this.canvas.initSaveData("002");
            this.gameThread.start();
        }
    }
    
    
	/**
	 * Removes the canvas from the screen while the application is paused.
	 */
	public final void pauseApp()

	{
		display.setCurrent(null);	
		
	}
	

	
	/**
	 * Shows the canvas each time the application is started or resumed.
	 */
	public final void startApp()

	{
		display.setCurrent(canvas);
	}

	

	/**
	 * Only signals the platform that the MIDlet has ended.
	 */
	public final void destroyApp(boolean flag)

	{
		notifyDestroyed();
	}	    
    
    
    
    /**
     * Loads every image the menus and HUD need, then runs the title menu until its exit option is
     * chosen; each step of the loop clears, draws, reads keys, flushes and calls limitFrame(100).
     */
    private void runTitleMenu() 
    {
    	int exitFlag = 0;
        
        int mainMenuSelection;

        (canvas).repaint();
        // Gives the canvas a chance to paint before the long load begins.
        Thread.yield();
        // Creates rows 0 to 20; scrollRoad and resetRoad touch indices 1 to 13.
        for (int segmentIndex = 0; segmentIndex <= 20; segmentIndex++) {
            segments[segmentIndex] = new RoadSegment();
        }
        
        cars[0] = new Car();
        this.canvas.initSaveData("002");
        this.canvas.initScreen(176, 208);
        this.canvas.initTrig();
        this.canvas.initGlyphSizes();
        this.canvas.selectLanguage(this.canvas.language);
        this.canvas.loadImage(2, "/pics/acc/menu_01");
        horizonOffset = (208 - this.canvas.screenHeight) * 70;
        if (horizonOffset < 0) {
            horizonOffset = 0;
        }
        this.canvas.stepsMax = 20;
        this.canvas.step = 0;
        this.canvas.drawLoadingScreen();
        this.canvas.drawLoadingScreen();
        // Records the edges of the freshly created row 1 so the first steering-hint comparison has
        // a starting point.
        prevLeft = (segments[1]).leftEdge;
        prevRight = (segments[1]).rightEdge;
        // With 13 types, the first runLevel loads all 13 sprite pairs, and the loop below must
        // create cars 1 to 13 for it.
        carCount = 13;
        activeCarLimit = 3;
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(1, "/pics/acc/sound");
        // HUD images sit at fixed offsets from hudSpriteBase that other methods add directly: 0
        // the title or loading image, 1 to 3 steering hints, 4 and 7 the distance bar and marker,
        // 5 speed, 6 fuel, 9 and 22 the light images, 10 crash, 11 to 18 spin frames, 20 rain, 21
        // snow, 23 flag, 24 results map.
        this.canvas.loadImage(hudSpriteBase + 0, "/pics/acc/loading");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 1, "/pics/acc/CartR_01");
        this.canvas.loadImage(hudSpriteBase + 2, "/pics/acc/CartL_01");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 3, "/pics/acc/CartS_01");
        this.canvas.loadImage(hudSpriteBase + 4, "/pics/acc/Distance");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 5, "/pics/acc/kmh");
        this.canvas.loadImage(hudSpriteBase + 6, "/pics/acc/Fuel");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 7, "/pics/acc/RoadSign");
        this.canvas.loadImage(hudSpriteBase + 9, "/pics/acc/fari");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 10, "/pics/cars/cars_01_crash");
        this.canvas.loadImage(hudSpriteBase + 11, "/pics/cars/cars_01_R30");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 12, "/pics/cars/cars_01_R60");
        this.canvas.loadImage(hudSpriteBase + 13, "/pics/cars/cars_01_R120");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 14, "/pics/cars/cars_01_R150");
        this.canvas.loadImage(hudSpriteBase + 15, "/pics/cars/cars_01_R210");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 16, "/pics/cars/cars_01_R245");
        this.canvas.loadImage(hudSpriteBase + 17, "/pics/cars/cars_01_R300");
        this.canvas.loadImage(hudSpriteBase + 18, "/pics/cars/cars_01_R330");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 20, "/pics/acc/goccia");
        this.canvas.loadImage(hudSpriteBase + 21, "/pics/acc/fiocco");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 22, "/pics/acc/fari2");
        this.canvas.loadImage(hudSpriteBase + 23, "/pics/acc/Flag");
        this.canvas.drawLoadingScreen();
        this.canvas.loadImage(hudSpriteBase + 24, "/pics/acc/final");
        this.canvas.drawLoadingScreen();
        // Snow positions are seeded once here and persist across races.
        initSnow();
        for (int carIndex = 1; carIndex <= carCount; carIndex++) {
            cars[carIndex] = new Car();
        }

        this.canvas.saveValid = true | false & this.canvas.hasSaveData();
        // Without valid save data, showActivationCode runs before the menu appears.
        if (!this.canvas.saveValid) {
        	this.canvas.showActivationCode();       	
        }
        canvas.playTransition(1, 0, 0, 0, "");
        canvas.resetFrameTimer();
        canvas.clearScreen();

        mainMenuSelection = 1;

        // One line is a twelfth of the screen height and the option sits seven lines below a
        // quarter of centerY; if centerY is 104 on a 208-pixel screen, that is 26 + 17 * 7 = 145.
        int lineHeight = this.canvas.screenHeight / 12;
        int menuTop = this.canvas.centerY >> 2;
        int centerX = this.canvas.centerX;
        while (exitFlag == 0) {
        	//menu loop
            this.canvas.clearScreen();
            this.canvas.drawImage(hudSpriteBase + 0, this.canvas.centerX, this.canvas.centerY - 40, this.canvas.anchorBottomCenter);
            this.canvas.graphics.setColor(16777215);
            // Only the selected option is drawn: start game, about, help or exit; the arrows show
            // whether left or right can still move the selection.
            if (mainMenuSelection == 1) {
                this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "开始游戏", 0);
            } else if (mainMenuSelection == 2) {
                this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "关于菜单", 0);
            } else if (mainMenuSelection == 3) {
                this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "帮助菜单", 0);
            } else if (mainMenuSelection == 4) {
                this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "退出游戏", 0);
            }

            if (mainMenuSelection > 1) {
                this.canvas.drawArrow(30, menuTop + lineHeight * 7, true);
            }

            if (mainMenuSelection < 4) {
                this.canvas.drawArrow(this.canvas.screenWidth - 30, menuTop + lineHeight * 7, false);
            }

            // Each key is released after being read, so holding it moves the selection only once.
            if (this.canvas.isKeyHeld(this.canvas.keyLeft)) {
                this.canvas.releaseKey(this.canvas.keyLeft);
                if (mainMenuSelection > 1) {
                    --mainMenuSelection;
                }
            }

            if (this.canvas.isKeyHeld(this.canvas.keyRight)) {
                this.canvas.releaseKey(this.canvas.keyRight);
                if (mainMenuSelection < 4) {
                    ++mainMenuSelection;
                }
            }

            if (this.canvas.isAnyActionHeld()) {
                this.canvas.releaseActionKeys();
                if (mainMenuSelection == 2) {
                    showAbout();
                } else if (mainMenuSelection == 3) {
                    showHelp();
                } else if (mainMenuSelection == 1) {
                    // Frees the title image before the game loads its own images, and reloads it
                    // after the game returns.
                    this.canvas.images[hudSpriteBase] = null;
                    System.gc();
                    // Returns only when fuel runs out, all levels are passed, or the pause menu's
                    // return option is used.
                    runLevel();
                    canvas.playTransition(1, 0, 0, 0, "");
                    this.canvas.images[hudSpriteBase] = null;
                    System.gc();
                    this.canvas.loadImage(hudSpriteBase, "/pics/Acc/loading");
                    this.canvas.resetFrameTimer();
                } else if (mainMenuSelection == 4) {
                    exitFlag = 1;
                }
            }

            this.canvas.flushGraphics();
            this.canvas.limitFrame(100);
        }

        // Exit option chosen.
        canvas.playTransition(1, 0, 0, 0, "");
        notifyDestroyed();
    }

    /**
     * Shows the control and skid-recovery text until any action key is pressed, then returns to
     * the calling loop; both the title and pause menus call it.
     */
    private void showHelp() {
        this.canvas.playTransition(1, 0, 0, 0, "");
        this.canvas.clearScreen();
        int done = 0;
        int lineHeight = this.canvas.screenHeight / 12;
        // Text starts a sixteenth of centerY from the top, with lines a twelfth of the screen
        // height apart.
        int top = this.canvas.centerY >> 4;

        while (done == 0) {
            this.canvas.clearScreen();
            this.canvas.graphics.setColor(16777215);
            this.canvas.drawText(1, 2, top + lineHeight * 1, "2键:加速", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 2, "4键:左转", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 3, "6键:右转", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 4, "8键:刹车", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 5, "7键:车灯", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 6, "左软键确认，右软键退出", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 8, "游戏中如果车辆出现侧滑", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 9, "按与侧滑同方向的方向键", 1);
            this.canvas.drawText(1, 2, top + lineHeight * 10, "可以使车摆脱侧滑.", 1);
            this.canvas.drawText(1, this.canvas.screenWidth - 2, top + lineHeight * 11, "退出.", -1);

            if (this.canvas.isAnyActionHeld()) {
                this.canvas.releaseActionKeys();
                System.out.println("Exit>>>  Help()");
                done = 1;
            }

            this.canvas.flushGraphics();
            this.canvas.limitFrame(100);
            System.gc();
        }
    }
     


    /**
     * Same loop as showHelp with the about text; returns to the caller on any action key.
     */
    private  void showAbout() {
    	this.canvas.playTransition(1, 0, 0, 0, "");
    	int done = 0;
		this.canvas.clearScreen();		
    	int lineHeight = this.canvas.screenHeight / 12;
        int top = this.canvas.centerY >> 4;
        
     	while (done == 0) 
     	{
     	   this.canvas.clearScreen ();
     	   this.canvas.graphics.setColor (16777215);
           this.canvas.drawText (1,  2,  top + lineHeight *1,"示例发行商中国地区独家发行",1);     	                                 
           this.canvas.drawText (1,  2,  top + lineHeight *2,"www.publisher.example"  ,1);
           this.canvas.drawText (1,  2,  top + lineHeight *4,"客服电话:"   ,1);
           this.canvas.drawText (1,  2,  top + lineHeight *5,"010-55501234" ,1);
           this.canvas.drawText (1,  2,  top + lineHeight *7,"客服邮箱:",1);
           this.canvas.drawText (1,  2,  top + lineHeight *8,"service@publisher.example",1);
           this.canvas.drawText (1,  this.canvas.screenWidth - 2,  top + lineHeight *11,"退出",-1);  
                
	    	  
            if (this.canvas.isAnyActionHeld()) {
                this.canvas.releaseActionKeys();
                System.out.println("Exit>>> About()");
                done = 1;
            }

            this.canvas.flushGraphics();
            this.canvas.limitFrame(100);
            System.gc();
         }
     	} 
    
    

    /**
     * Splits milliseconds into minutes, seconds and hundredths, each zero-padded to two digits and
     * joined with colons; 125340 gives 2, 5 and 34, so "02:05:34". Minutes of 100 or more print
     * with three digits.
     */
    private static String formatTime(int elapsedMs) {
        int minutes = elapsedMs / 60000;
        elapsedMs -= minutes * 60000;
        int seconds = elapsedMs / 1000;
        elapsedMs -= seconds * 1000;
        int centiseconds = elapsedMs / 10;
        String minuteText = null;
        String secondText = null;
        String centiText = null;
        if (seconds < 10) {
            secondText = new StringBuffer("0").append(seconds).toString();
        } else {
            secondText = new StringBuffer().append(seconds).toString();
        }

        if (minutes < 10) {
            minuteText = new StringBuffer("0").append(minutes).toString();
        } else {
            minuteText = new StringBuffer().append(minutes).toString();
        }

        if (centiseconds < 10) {
            centiText = new StringBuffer("0").append(centiseconds).toString();
        } else {
            centiText = new StringBuffer().append(centiseconds).toString();
        }

        return new StringBuffer().append(minuteText).append(":").append(secondText).append(":").append(centiText).toString();
    }

    /**
     * Shows the results map with the player's car icon sliding up to its position, then time,
     * score and bonus lines appear in turn until an action key is pressed.
     */
    private void showResults() {
        int ticks = 0;
        int done = 0;
        int baseY = 0;
        int targetY;
        // Each of five stages is a fifth of the screen; with height 208 and stage 1 the icon
        // starts at 208 - 41 = 167 and, after a full track, ends 41 pixels higher at 126.
        baseY = this.canvas.screenHeight - this.canvas.screenHeight * stage / 5;
        targetY = baseY - this.canvas.screenHeight * cars[1].trackPos / trackLength / 5;
        int currentY = baseY;
        canvas.playTransition(1, 0, 0, 0, "");
        // Frees road, traffic car and HUD base images before loading the map; runLevel reloads
        // them for the next race, and System.gc below reclaims the memory.
        this.canvas.images[roadSpriteBase + 0] = null;
        this.canvas.images[roadSpriteBase + 1] = null;
        this.canvas.images[roadSpriteBase + 2] = null;
        this.canvas.images[roadSpriteBase + 10] = null;
        this.canvas.images[roadSpriteBase + 11] = null;
        this.canvas.images[roadSpriteBase + 12] = null;

        // Traffic sprite pairs start at type 2; the player's pair stays because the map draws it.
        for (int i = 2; i <= carCount; ++i) {
            this.canvas.images[this.carSpriteBase + 0 + (i - 1) * 2] = null;
            this.canvas.images[this.carSpriteBase + 1 + (i - 1) * 2] = null;
        }

        this.canvas.images[hudSpriteBase] = null;
        System.gc();
        Thread.yield();
        this.canvas.loadImage(hudSpriteBase, "/pics/acc/final");
        // baseY now becomes the map's vertical scroll: stage 0 scrolls by the full amount the
        // image is taller than the screen, stage 4 by a fifth of it.
        baseY = (this.canvas.getImageHeight(hudSpriteBase) - this.canvas.screenHeight) * (5 - stage) / 5;
        this.canvas.resetFrameTimer();

        while (done == 0) {
            // Clears only when the map is shorter than the screen and would leave old pixels
            // showing.
            if (this.canvas.getImageHeight(hudSpriteBase) - this.canvas.screenHeight < 0) {
                this.canvas.clearScreen();
            }

            this.canvas.drawImage(hudSpriteBase, this.canvas.centerX, -baseY, this.canvas.anchorTopCenter);
            this.canvas.drawImage(this.carSpriteBase + 0, this.canvas.centerX, currentY, this.canvas.anchorCenter);
            // The icon rises 2 pixels per frame; the text lines appear only after it arrives.
            if (currentY > targetY) {
                currentY -= 2;
            } else {
                ++ticks;
                ++this.animFrame;
                if (this.animFrame > 10) {
                    this.animFrame = 0;
                }

                this.canvas.drawImage(hudSpriteBase + 23, this.canvas.centerX, this.canvas.centerY, this.canvas.anchorCenter);
                this.canvas.graphics.setColor(255, 255, 255);
                // Line delays in frames after arrival: time or fuel text after 10, score after 50,
                // bonus after 100; animFrame runs 0 to 10 here, so text gated on animFrame > 5
                // blinks.
                if (ticks > 10) {
                    // A finished game also takes this branch, since runLevel sets outOfFuel before
                    // its last results call; which text shows depends on saveValid.
                    if (outOfFuel > 0) {
                        if (this.animFrame > 5) {
                            if (this.canvas.saveValid) {
                                this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY >> 1, this.canvas.textItems[11], 0);
                            } else {
                                this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY >> 1, this.canvas.textItems[12], 0);
                            }
                        }
                    } else {
                        this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY >> 1, new StringBuffer(String.valueOf(this.canvas.textItems[13])).append(" ").append(formatTime(elapsedMs)).toString(), 0);
                    }
                }

                if (ticks > 50) {
                    this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY - 10, new StringBuffer(String.valueOf(this.canvas.textItems[14])).append(" ").append(cars[1].score).toString(), 0);
                }

                if (ticks > 100) {
                    if (cars[1].finished) {
                        if (this.animFrame > 5) {
                            this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY + 10, new StringBuffer(String.valueOf(this.canvas.textItems[15])).append(cars[1].bonus).toString(), 0);
                        }
                    } else {
                        this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY + 10, new StringBuffer(String.valueOf(this.canvas.textItems[16])).append(cars[1].bonus).toString(), 0);
                    }
                }
            }

            this.canvas.drawText(1, 2, this.canvas.screenHeight - 20, "继续", 1);
            this.canvas.flushGraphics();
            this.canvas.limitFrame(100);
            // Exits on the first action press, even while the icon is still moving.
            if (this.canvas.isAnyActionHeld()) {
                done = 1;
                this.canvas.releaseActionKeys();
            }
        }

    }

    /**
     * Resets rows 1 to 12 to the pattern 0 shape: edges at -5000 and 5000 (50 pixels each side),
     * curve 2000, no objects, so a new race starts straight with no edge movement.
     */
    private void resetRoad() {
        for (int i = 12; i > 0; --i) {
            segments[i].leftEdge = -5000;
            segments[i].rightEdge = 5000;
            segments[i].curve = 2000;
            segments[i].rightScreenX = 0;
            segments[i].leftScreenX = 0;
            segments[i].leftObject = 0;
            segments[i].rightObject = 0;
        }

    }

    /**
     * Runs races from level 0 and stage 0 until fuel runs out, the last level is passed or the
     * pause menu ends the game; always returns true.
     */
    private boolean runLevel() {
        boolean gameOver = false;
        boolean done = false;
        this.outOfFuel = 0;
        fuelOutTicks = 0;
        stage = 0;
        level = 0;
        // The bonus starts at 30 per game and again each time the stage cycle wraps; each type 6
        // car the player passes lowers it.
        cars[1].bonus = 30;
        cars[1].score = 0;

        while (!done) {
            int carIndex;
            // Loads a body and shadow sprite per car type: type n uses carSpriteBase + (n - 1) * 2
            // and the next index, so type 3 uses 74 and 75; two-digit types have no leading zero
            // in the path.
            for (carIndex = 1; carIndex <= carCount; ++carIndex) {
                if (carIndex < 10) {
                    this.canvas.loadImage(this.carSpriteBase + 0 + (carIndex - 1) * 2, new StringBuffer("/pics/cars/cars_0").append(carIndex).toString());
                    this.canvas.loadImage(this.carSpriteBase + 1 + (carIndex - 1) * 2, "/pics/cars/cars_01_shw");
                    this.canvas.drawLoadingScreen();
                } else {
                    this.canvas.loadImage(this.carSpriteBase + 0 + (carIndex - 1) * 2, new StringBuffer("/pics/cars/cars_").append(carIndex).toString());
                    this.canvas.loadImage(this.carSpriteBase + 1 + (carIndex - 1) * 2, "/pics/cars/cars_01_shw");
                    this.canvas.drawLoadingScreen();
                }

                (cars[carIndex]).type = carIndex;
                this.canvas.drawLoadingScreen();
            }

            // The stage number selects the road, grass and object images, so the five stages each
            // have their own look.
            this.canvas.loadImage(roadSpriteBase + 0, new StringBuffer("/pics/road/Road_").append(stage).append("1").toString());
            this.canvas.loadImage(roadSpriteBase + 1, new StringBuffer("/pics/road/GrsR_").append(stage).append("1").toString());
            this.canvas.loadImage(roadSpriteBase + 2, new StringBuffer("/pics/road/GrsL_").append(stage).append("1").toString());
            this.canvas.drawLoadingScreen();
            this.canvas.loadImage(roadSpriteBase + 10, new StringBuffer("/pics/road/obj_").append(stage).append("1").toString());
            this.canvas.loadImage(roadSpriteBase + 11, new StringBuffer("/pics/road/obj_").append(stage).append("2").toString());
            // Starting grid: player on the right at 2500, traffic in pairs at trackPos 0, 6000 and
            // 12000, with the faster cars further ahead.
            resetCar(1);
            cars[1].posX = 2500;
            cars[1].trackPos = 0;
            cars[1].targetSpeed = 2600;
            cars[1].type = 1;
            cars[1].active = true;

            resetCar(2);
            cars[2].posX = -2500;
            cars[2].trackPos = 0;
            cars[2].targetSpeed = 2800;
            cars[2].type = 6;
            cars[2].active = true;

            resetCar(3);
            cars[3].posX = 2500;
            cars[3].trackPos = 6000;
            cars[3].targetSpeed = 2800;
            cars[3].type = 6;
            cars[3].active = true;

            resetCar(4);
            cars[4].posX = -2500;
            cars[4].trackPos = 6000;
            cars[4].targetSpeed = 2900;
            cars[4].type = 6;
            cars[4].active = true;

            resetCar(5);
            cars[5].posX = 2500;
            cars[5].trackPos = 12000;
            cars[5].targetSpeed = 2900;
            cars[5].type = 6;
            cars[5].active = true;

            resetCar(6);
            cars[6].posX = -2500;
            cars[6].trackPos = 12000;
            cars[6].targetSpeed = 3000;
            cars[6].type = 6;
            cars[6].active = true;
            // Resets per-race counters; messageTimer 20 shows the bonus message at the start.
            introTimer = 0;
            raceStarted = 0;
            quarterCount = 0;
            seventhCount = 5;
            messageTimer = 20;
            // More car types with each level, capped at 13; this value is used by respawns during
            // this race and by the sprite loop of the next race.
            carCount = 4 + level;
            if (carCount > 13) {
                carCount = 13;
            }

            activeCarLimit = 3;
            if (activeCarLimit > 6) {
                activeCarLimit = 6;
            }

            // Snow, tunnel and rain are fixed per level number.
            snow = (level == 3) | (level == 13);
            tunnel = (level == 4) | (level == 7) | (level == 11);
            rain = (level == 2) | (level == 5) | (level == 14);
            // Level 0 gives 3000000 track units and level 14 gives 4400000.
            trackLength = 3000000 + level * 100000;
            finishing = false;
            resetRoad();
            runRace();
            // Fuel running out, or the pause menu's return option, which also sets outOfFuel, ends
            // the game after its results.
            if (this.outOfFuel > 0) {                
                showResults();
                done = true;
            }

            if (cars[1].finished) {
                showResults();
                ++level;
                // The game ends after finishing level 14 or without valid save data; outOfFuel = 1
                // makes the second results screen show the out-of-fuel text instead of the time.
                gameOver |= level > 14;
                gameOver |= !this.canvas.saveValid;
                if (gameOver) {
                    this.outOfFuel = 1;
                    showResults();
                    done = true;
                }

                // Stage wraps after 4, every fifth race, and the bonus is refilled.
                ++stage;
                if (stage > 4) {
                    stage = 0;
                    cars[1].bonus = 30;
                    
                }
            }
        }

        return true;
    }

    /**
     * Clears motion, crash and spin state and fills fuel to 480000, the same cap collideCars uses;
     * runLevel then sets lane, track position, target speed and type.
     */
    private void resetCar(int carIndex) {
        cars[carIndex].posX = 0;
        cars[carIndex].screenY = 0;
        cars[carIndex].speed = 0;
        cars[carIndex].steerSpeed = 0;
        cars[carIndex].trackPos = 50000;
        cars[carIndex].type = 1;
        cars[carIndex].fuel = 480000;
        cars[carIndex].crashState = 0;
        cars[carIndex].crashTimer = 0;
        cars[carIndex].spin = 0;
        cars[carIndex].spinStep = 0;
        cars[carIndex].finished = false;
        cars[carIndex].active = true;
    }

    /**
     * Builds the new top row after each scroll step: edges and curve move toward the current
     * pattern's targets, and roadside objects are placed at random intervals.
     */
    private void updateRoadCurve() {
        int targetLeft = 0;
        int targetRight = 0;
        int targetCurve = 0;
        --patternCountdown;
        steerHint = 0;
        // Hints appear only in the first 15 rows after a pattern change: the left edge moved in
        // gives 1, the right edge moved in gives 2, both give 3.
        if (patternCountdown > patternLength - 15) {
            if (prevLeft < (this.segments[1]).leftEdge) {
                steerHint = 1;
            }

            if (prevRight > (this.segments[1]).rightEdge) {
                steerHint = 2;
            }

            if ((prevLeft < (this.segments[1]).leftEdge) & (prevRight > (this.segments[1]).rightEdge)) {
                steerHint = 3;
            }
        }

        // Each new pattern lasts 55 rows plus a random amount from randomScaled(25).
        if (patternCountdown <= 0) {
            prevLeft = (this.segments[1]).leftEdge;
            prevRight = (this.segments[1]).rightEdge;
            roadPattern = this.canvas.randomScaled(5);
            patternCountdown = 55 + this.canvas.randomScaled(25);
            patternLength = patternCountdown;
        }

        // The last 100000 units of track are forced straight.
        if (cars[1].trackPos > trackLength - 100000) {
            roadPattern = 0;
        }

        // Patterns: 0 straight, 1 and 2 wider with the curve shifted right, 3 left edge pulled in,
        // 4 right edge pulled in with the curve shifted left; a value with no branch leaves all
        // targets at 0.
        if (roadPattern == 0) {
            targetLeft = -5000;
            targetRight = 5000;
            targetCurve = 2000;
        }

        if (roadPattern == 1) {
            targetLeft = -6500;
            targetRight = 7000;
            targetCurve = 4000;
        }

        if (roadPattern == 2) {
            targetLeft = -7000;
            targetRight = 6500;
            targetCurve = 3500;
        }

        // Edges and curve step 100 per row toward these targets, so moving the left edge from
        // -5000 to -1500 takes 35 rows, which fits within the minimum pattern length of 55.
        if (roadPattern == 3) {
            targetLeft = -1500;
            targetRight = 5000;
            targetCurve = 2000;
        }

        if (roadPattern == 4) {
            targetLeft = -5000;
            targetRight = 1500;
            targetCurve = -1500;
        }

        (this.segments[1]).leftEdge += GameCanvas.sign(targetLeft - (this.segments[1]).leftEdge) * 100;
        (this.segments[1]).rightEdge += GameCanvas.sign(targetRight - (this.segments[1]).rightEdge) * 100;
        (this.segments[1]).curve += GameCanvas.sign(targetCurve - (this.segments[1]).curve) * 100;
        (this.segments[1]).leftObject = 0;
        // A placed object value of 0 means none; after each try the side waits a random number of
        // rows plus 2 before the next.
        if (leftSpawnTimer <= 0) {
            (segments[1]).leftObject = this.canvas.randomScaled(3);
            leftSpawnTimer = this.canvas.randomScaled(3) + 2;
        } else {
            --leftSpawnTimer;
        }

        (segments[1]).rightObject = 0;
        if (rightSpawnTimer <= 0) {
            (segments[1]).rightObject = this.canvas.randomScaled(3);
            rightSpawnTimer = this.canvas.randomScaled(3) + 2;
        } else {
            --rightSpawnTimer;
        }

        (segments[1]).rightScreenX = (segments[1]).rightEdge / 100;
        (segments[1]).leftScreenX = (segments[1]).leftEdge / 100;
    }

    /**
     * Blinks, because it is drawn only while animFrame is 3 to 5.
     */
    private void drawSteerHint() {
        
   
        if (steerHint != 0 & animFrame > 2) {
            this.canvas.drawImage(hudSpriteBase + steerHint, this.canvas.centerX, this.canvas.centerY >> 1, this.canvas.anchorCenter);
        }

    }

    /**
     * Scatters flakes over a 176 by 220 area.
     */
    private void initSnow() {
        for (int i = 1; i <= 50; ++i) {
            snowX[i] = this.canvas.randomScaled(176);
            snowY[i] = this.canvas.randomScaled(220);
        }

    }

    /**
     * Rain draws 25 drops at fresh random spots each frame; snow moves 25 persistent flakes and
     * wraps them to the top or left once they leave the screen.
     */
    private void drawWeather() {
        int i;
        if (rain) {
            for (i = 1; i <= 25; ++i) {
            	int x = this.canvas.randomScaled(this.canvas.screenWidth);
            	int y =this.canvas.randomScaled(this.canvas.screenHeight);            	
            	this.canvas.drawImage(hudSpriteBase + 20, x,y, this.canvas.anchorCenter);
            }
        }

        if (snow) {
            for (i = 1; i <= 25; ++i) {
                snowX[i] += this.canvas.randomScaled(3);
                // Flakes fall faster with the player's speed: at speed 2000 they drop 20 pixels
                // per frame plus a random amount.
                snowY[i] += this.canvas.randomScaled(3) + cars[1].speed / 100;
                if (snowX[i] > this.canvas.screenWidth) {
                    snowX[i] = 0;
                }

                if (snowY[i] > this.canvas.screenHeight) {
                    snowY[i] = 0;
                }

                this.canvas.drawImage(hudSpriteBase + 21, snowX[i], snowY[i], this.canvas.anchorCenter);
            }
            return;
        }
    }

    /**
     * Draws roadside objects over the road and cars, then in tunnel levels blacks out everything
     * except the light area around the player and draws the player inside it.
     */
    private void drawRoad() 
    {
        // Offset within the current 21-pixel row, matching the one scrollRoad uses for the road
        // tiles.
        int scrollY = cars[1].scrollPos / 100;

        int imageIndex;
        for (int row = 1; row <= 12; ++row) {
            if ((this.segments[row]).leftObject != 0) {
                // Object values 1 and 2 use images roadSpriteBase + 10 and + 11; left objects sit
                // half their width outside the left edge, right objects half their width outside
                // the right edge.
                imageIndex = roadSpriteBase + 9 + (this.segments[row]).leftObject;
                this.canvas.drawImage(imageIndex, this.canvas.centerX + (this.segments[row]).leftScreenX - (this.canvas.images[imageIndex].getWidth() >> 1), (row - 3) * 21 + scrollY, this.canvas.anchorCenter);
            }

            if ((this.segments[row]).rightObject != 0) {
                imageIndex = roadSpriteBase + 9 + (this.segments[row]).rightObject;
                this.canvas.drawImage(imageIndex, this.canvas.centerX + (this.segments[row]).rightScreenX + (this.canvas.images[imageIndex].getWidth() >> 1), (row - 3) * 21 + scrollY, this.canvas.anchorCenter);
            }
        }

        // In tunnel mode updateAllCars skips the player, so it is updated and drawn here after the
        // mask; otherwise the mask would cover it.
        if (tunnel) {
            int lightLeft;
            int lightTop;
            int lightRight;
            int lightBottom;
            // Once a spin has advanced past its first steps, the whole screen goes black.
            if (cars[1].spinStep < 5) {
                lightLeft = cars[1].posX / 100 + this.canvas.centerX - (this.canvas.images[hudSpriteBase + 9].getWidth() >> 1);
                lightTop = cars[1].screenY / 100 + 78 - (this.canvas.images[hudSpriteBase + 9].getHeight() >> 1);
                lightRight = cars[1].posX / 100 + this.canvas.centerX + (this.canvas.images[hudSpriteBase + 9].getWidth() >> 1);
                lightBottom = cars[1].screenY / 100 + 78 + (this.canvas.images[hudSpriteBase + 9].getHeight() >> 1);
                this.canvas.drawImage(hudSpriteBase + 9, cars[1].posX / 100 + this.canvas.centerX, cars[1].screenY / 100 + 78, this.canvas.anchorCenter);
                this.canvas.graphics.setColor(0, 0, 0);
                // Four black rectangles cover the areas above, below, left and right of the light
                // image's bounds.
                this.canvas.drawPrimitive(2, 0, 0, this.canvas.screenWidth, lightTop);
                this.canvas.drawPrimitive(2, 0, lightBottom, this.canvas.screenWidth, this.canvas.screenHeight - lightBottom);
                this.canvas.drawPrimitive(2, 0, lightTop, lightLeft, lightBottom - lightTop);
                this.canvas.drawPrimitive(2, lightRight, lightTop, this.canvas.screenWidth - lightRight, lightBottom - lightTop);
            } else {
                this.canvas.drawPrimitive(2, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            }

            this.updateCar(1);
        }

    }

    /**
     * flashing is read before the decrement, and the timer stops falling once it reaches -15.
     */
    private void drawHeadlight() {
        flashing = this.blinkTimer > 0;
        if (this.blinkTimer > -15) {
            this.blinkTimer -= 2;
        }

        if (flashing) {
            // After a press sets 15, the timer reads 13, 11, 9 and so on; the light shows at 13,
            // 11, 3 and 1, giving two short flashes.
            boolean visible = (this.blinkTimer > 10) & (this.blinkTimer < 15) | (this.blinkTimer > 0) & (this.blinkTimer < 5);
            if (cars[1].spinStep < 5 & visible) {
                this.canvas.drawImage(hudSpriteBase + 22, cars[1].posX / 100 + this.canvas.centerX, cars[1].screenY / 100 + 93, this.canvas.anchorCenter);
                return;
            }
        }

    }

    /**
     * Advances the road one 21-pixel row each time the player's scrollPos passes 2100, shifting
     * rows 1 to 12 into 2 to 13 and building a new row 1, then draws 12 rows offset by the
     * remainder.
     */
    private void scrollRoad() {
        int i;
        // Handles several rows in one frame: scrollPos 4500 shifts twice and leaves 300, a 3-pixel
        // offset.
        while (cars[1].scrollPos > 2100) {
            cars[1].scrollPos -= 2100;
            // Copies from the bottom up so each row is read before it is overwritten.
            for (i = 12; i > 0; --i) {
                segments[i + 1].leftEdge = (this.segments[i]).leftEdge;
                segments[i + 1].rightEdge = (this.segments[i]).rightEdge;
                segments[i + 1].curve = (this.segments[i]).curve;
                segments[i + 1].rightScreenX = (this.segments[i]).rightScreenX;
                segments[i + 1].leftScreenX = (this.segments[i]).leftScreenX;
                segments[i + 1].leftObject = (this.segments[i]).leftObject;
                segments[i + 1].rightObject = (this.segments[i]).rightObject;
            }

            updateRoadCurve();
        }

        i = cars[1].scrollPos / 100;

        for (int row = 1; row <= 12; ++row) {
            int curveX = (this.segments[row]).curve / 100;
            // Five road tiles 38 pixels apart; with centerX 88 and curve 2000 the first starts at
            // 88 - 114 + 20 = -6.
            this.canvas.drawImage(roadSpriteBase + 0, this.canvas.centerX - 114 + (curveX + 0), (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            this.canvas.drawImage(roadSpriteBase + 0, this.canvas.centerX - 114 + (curveX + 38), (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            this.canvas.drawImage(roadSpriteBase + 0, this.canvas.centerX - 114 + (curveX + 76), (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            this.canvas.drawImage(roadSpriteBase + 0, this.canvas.centerX - 114 + (curveX + 114), (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            this.canvas.drawImage(roadSpriteBase + 0, this.canvas.centerX - 114 + (curveX + 152), (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            // Grass images follow the edges: the right one starts at the right edge, the left one
            // starts 96 pixels left of the left edge.
            this.canvas.drawImage(roadSpriteBase + 1, this.canvas.centerX + (this.segments[row]).rightEdge / 100, (row - 3) * 21 + i, this.canvas.anchorTopLeft);
            this.canvas.drawImage(roadSpriteBase + 2, this.canvas.centerX - 96 + (this.segments[row]).leftEdge / 100, (row - 3) * 21 + i, this.canvas.anchorTopLeft);
        }

    }

    /**
     * Fuel may go below zero; updateCar sets outOfFuel on the player's next update once fuel is
     * not above zero.
     */
    private void consumeFuel(int carIndex, int fuel) {
        cars[carIndex].fuel -= fuel;
    }

    /**
     * True when another active traffic car is up to 5000 units to the right and within 6000 along
     * the track; the loop covers only 2 to 6, so the player never counts.
     */
    private boolean isBlockedRight(int carIndex) {
        for (int other = 2; other <= 6; ++other) {
            if ((other != carIndex) & (cars[other]).active) {
                boolean blocked = true;
                blocked &= (cars[other]).posX > (cars[carIndex]).posX;
                blocked &= (cars[other]).posX < (cars[carIndex]).posX + 5000;
                blocked &= (cars[other]).trackPos > (cars[carIndex]).trackPos - 6000;
                blocked &= (cars[other]).trackPos < (cars[carIndex]).trackPos + 6000;
                if (blocked) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of isBlockedRight for up to 5000 units to the left.
     */
    private boolean isBlockedLeft(int carIndex) {
        for (int other = 2; other <= 6; ++other) {
            if ((other != carIndex) & (cars[other]).active) {
                boolean blocked = true;
                blocked &= (cars[other]).posX < (cars[carIndex]).posX;
                blocked &= (cars[other]).posX > (cars[carIndex]).posX - 5000;
                blocked &= (cars[other]).trackPos > (cars[carIndex]).trackPos - 6000;
                blocked &= (cars[other]).trackPos < (cars[carIndex]).trackPos + 6000;
                if (blocked) {
                    return true;
                }
            }
        }

        return false;
    }

    // Moves one car, handles road edges and respawning, then draws it.
    private void updateCar(int carIndex) 
    {
        // Damping can push speed negative, so it is floored at zero first.
        if ((this.cars[carIndex]).speed < 0) {
            (this.cars[carIndex]).speed = 0;
        }
        
        int visible;
        
        (this.cars[carIndex]).screenY = this.cameraPos - (this.cars[carIndex]).trackPos - this.horizonOffset;
        
        // screenY measures the car against the camera; the row under the car is 11 plus one per
        // 2000 units of screenY with truncating division, so screenY -10000 uses row 6 and -1999
        // uses row 11, and edge checks run only for rows 1 to 11.
        int segmentIndex = 11 + (this.cars[carIndex]).screenY / 2000;
        
        // Movement, score and dodging wait for the countdown; score grows with the square of
        // speed, so speed 2000 adds 80 per frame.
        if (this.raceStarted > 0) {
            (this.cars[carIndex]).score += (this.cars[carIndex]).speed * (this.cars[carIndex]).speed / 50000;
            (this.cars[carIndex]).trackPos += (this.cars[carIndex]).speed;
            this.finishing = false;
            // In the last 30000 units the road stops scrolling and finishing freezes the camera,
            // so the player drives up the screen to the line.
            if (this.cars[1].trackPos < this.trackLength - 30000) {
                (this.cars[carIndex]).scrollPos += (this.cars[carIndex]).speed;
            } else {
                this.finishing = true;
            }

            // When the player flashes, an unchecked car within 1100 sideways and up to 9000 ahead
            // moves right if it is at least 3000 from the right edge, else left; if that side is
            // blocked it speeds up by 600 instead, and checked stops it reacting again until it
            // respawns.
            if (this.flashing & !(this.cars[carIndex]).checked && (this.cars[carIndex]).posX > this.cars[1].posX - 1100 & (this.cars[carIndex]).posX < this.cars[1].posX + 1100 & (this.cars[carIndex]).screenY < this.cars[1].screenY & (this.cars[carIndex]).screenY > this.cars[1].screenY - 9000 & (segmentIndex > 0) & (segmentIndex < 12)) {
                (this.cars[carIndex]).checked = true;
                if ((this.cars[carIndex]).posX < this.segments[segmentIndex].rightEdge - 3000) {
                    (this.cars[carIndex]).steerSpeed = 800;
                } else {
                    (this.cars[carIndex]).steerSpeed = -800;
                }

                if ((this.cars[carIndex]).steerSpeed > 0 & this.isBlockedRight(carIndex)) {
                    (this.cars[carIndex]).targetSpeed += 600;
                    (this.cars[carIndex]).steerSpeed = 0;
                }

                if ((this.cars[carIndex]).steerSpeed < 0 & this.isBlockedLeft(carIndex)) {
                    (this.cars[carIndex]).targetSpeed += 600;
                    (this.cars[carIndex]).steerSpeed = 0;
                }
            }
            
            (this.cars[carIndex]).posX += (this.cars[carIndex]).steerSpeed + (this.cars[carIndex]).spin;
            // Traffic closes a twentieth of the gap to targetSpeed each frame; player speed comes
            // only from handleInput and the drag below.
            if (carIndex != 1) {
                (this.cars[carIndex]).speed += ((this.cars[carIndex]).targetSpeed - (this.cars[carIndex]).speed) / 20;
            }
        }
        
        // Player only: camera follow, drag and fuel burn.
        if (carIndex == 1) {
            if (!this.finishing) {
                this.cameraPos = this.cars[1].trackPos;
            }

            // A twentieth of speed is lost each frame unless spinning; against handleInput's +100
            // per frame this gives a top speed near 2000.
            if ((this.cars[carIndex]).spin == 0) {
                (this.cars[carIndex]).speed -= (this.cars[carIndex]).speed / 20;
            }

            // Burn is speed / 10 + 100 per frame, 300 at speed 2000, so a full 480000 tank lasts
            // 1600 frames at that speed.
            if ((this.cars[carIndex]).fuel > 0) {
                this.consumeFuel(carIndex, (this.cars[carIndex]).speed / 10 + 100);
            } else {
                outOfFuel=1;
            }
        }
          
        if (segmentIndex > 0 & segmentIndex < 12) {
            // Traffic steers back when within 1000 of the right edge; edge 5000 and posX 4500 give
            // -(4500 + 4000 - 5000) / 10 = -350.
            if ((this.cars[carIndex]).posX > this.segments[segmentIndex].rightEdge - 1000 && carIndex != 1) {
                (this.cars[carIndex]).steerSpeed = -((this.cars[carIndex]).posX + 4000 - this.segments[segmentIndex].rightEdge) / 10;
            }

            // Past the edge a car loses a tenth of its speed and wobbles above speed 500; more
            // than 500 past it, the car is held at edge + 500, and for the player the steering
            // reverses, fuel drops by 5000 * stage + 20000 and a crash starts.
            if ((this.cars[carIndex]).posX > this.segments[segmentIndex].rightEdge) {
                (this.cars[carIndex]).speed -= (this.cars[carIndex]).speed / 10;
                if ((this.cars[carIndex]).speed > 500) {
                    (this.cars[carIndex]).steerSpeed += this.canvas.randomScaled(300) - 100;
                }

                if ((this.cars[carIndex]).posX > this.segments[segmentIndex].rightEdge + 500) {
                    (this.cars[carIndex]).posX = this.segments[segmentIndex].rightEdge + 500;
                    if (carIndex == 1) {
                        (this.cars[carIndex]).steerSpeed = -(this.cars[carIndex]).steerSpeed;
                        this.consumeFuel(carIndex, 5000 * stage + 20000);
                        (this.cars[carIndex]).crashState = 1;
                    }
                }
            }

            // Mirror on the left edge: edge -5000 and posX -4500 give (-5000 - (-4500 - 4000)) /
            // 10 = 350.
            if ((this.cars[carIndex]).posX < this.segments[segmentIndex].leftEdge + 1000 && carIndex != 1) {
                (this.cars[carIndex]).steerSpeed = (this.segments[segmentIndex].leftEdge - ((this.cars[carIndex]).posX - 4000)) / 10;
            }

            // Same slowdown, wobble, clamp and player crash rules as on the right edge.
            if ((this.cars[carIndex]).posX < this.segments[segmentIndex].leftEdge) {
                (this.cars[carIndex]).speed -= (this.cars[carIndex]).speed / 10;
                if ((this.cars[carIndex]).speed > 500) {
                    (this.cars[carIndex]).steerSpeed += this.canvas.randomScaled(300) - 100;
                }

                if ((this.cars[carIndex]).posX < this.segments[segmentIndex].leftEdge - 500) {
                    (this.cars[carIndex]).posX = this.segments[segmentIndex].leftEdge - 500;
                    if (carIndex == 1) {
                        (this.cars[carIndex]).steerSpeed = -(this.cars[carIndex]).steerSpeed;
                        this.consumeFuel(carIndex, 5000 * stage + 20000);
                        (this.cars[carIndex]).crashState = 1;
                    }
                }
            }

            // During a crash, spin is cleared and steering and speed halve each frame; after 40
            // frames crashState 10 moves the car near the road's curve position and makes it
            // blink, and after 70 frames the crash ends.
            if ((this.cars[carIndex]).crashState > 0) {  
            	(this.cars[carIndex]).spin = 0;   //carIndex车翻正
            	(this.cars[carIndex]).spinStep = 0; 
            	(this.cars[carIndex]).crashTimer += 1; 
            	(this.cars[carIndex]).steerSpeed -= (this.cars[carIndex]).steerSpeed >> 1;
                (this.cars[carIndex]).speed -= (this.cars[carIndex]).speed >> 1;
                if (cars[carIndex].crashTimer > 40) {
                    cars[carIndex].crashState = 10;
                    cars[carIndex].posX = segments[1].curve - 2000;
                }

                if (cars[carIndex].crashTimer > 70) {
                    cars[carIndex].crashState = 0;
                    cars[carIndex].crashTimer = 0;
                }
            }
        }

        (this.cars[carIndex]).steerSpeed -= (this.cars[carIndex]).steerSpeed / 2;
        // Steering was just halved as damping; traffic more than 23000 ahead or 10000 behind the
        // player is recycled. A type 6 car pulling away lowers seventhCount, and one the player
        // passes costs a bonus point, never below 1, and shows the bonus message.
        if (carIndex != 1 && ((this.cars[carIndex]).trackPos > this.cars[1].trackPos + 23000 | (this.cars[carIndex]).trackPos < this.cars[1].trackPos - 10000)) {
            if ((this.cars[carIndex]).trackPos > this.cars[1].trackPos + 23000 && (this.cars[carIndex]).type == 6) {
                --this.seventhCount;
            }

            if ((this.cars[carIndex]).trackPos < this.cars[1].trackPos - 10000 && (this.cars[carIndex]).type == 6) {
                if (this.cars[1].bonus > 1) {
                    this.cars[1].bonus -= 1;
                }

                this.messageTimer = 20;
            }

            (this.cars[carIndex]).type = 13;

            // Starting from 13 forces at least one draw; types 13 and 6 are redrawn until an
            // ordinary type from 2 upward comes out.
            while (((this.cars[carIndex]).type == 13) | ((this.cars[carIndex]).type == 6)) {
                (this.cars[carIndex]).type = this.canvas.randomScaled(carCount - 1) + 2;
            }

            // Special types override that choice: type 13 once per quarter of the track passed,
            // else type 6 once per seventh passed while the bonus is above 1; with trackLength
            // 3000000 the first type 13 comes after 750000.
            if (this.cars[1].trackPos > (this.quarterCount + 1) * this.trackLength / 4) {
                (this.cars[carIndex]).type = 13;
                ++this.quarterCount;
            } else if ((this.cars[1].trackPos > (this.seventhCount + 1) * this.trackLength / 7) & this.cars[1].bonus > 1) {
                (this.cars[carIndex]).type = 6;
                ++this.seventhCount;
            }

            (this.cars[carIndex]).posX = this.segments[1].curve + 1200 + 3500 * (this.canvas.randomScaled(6) - 3) + carIndex * 100;
            // The spawn lane is spread 3500 units per random step around the curve position, plus
            // 100 per car index, then clamped to 1750 inside each edge.
            if ((this.cars[carIndex]).posX < this.segments[1].leftEdge + 1750) {
                (this.cars[carIndex]).posX = this.segments[1].leftEdge + 1750;
            }

            // The car is then placed 22000 ahead with a speed tied to the player's: at player
            // speed 2000 with random values 1 and 5, 2000 * 4 / 10 + 400 + 100 = 1300. Indices
            // above activeCarLimit become inactive.
            if ((this.cars[carIndex]).posX > this.segments[1].rightEdge - 1750) {
                (this.cars[carIndex]).posX = this.segments[1].rightEdge - 1750;
            }

            (this.cars[carIndex]).trackPos = this.cars[1].trackPos + 22000;
            (this.cars[carIndex]).targetSpeed = this.cars[1].speed * (this.canvas.randomScaled(4) + 3) / 10 + 400 + this.canvas.randomScaled(10) * 20;
            (this.cars[carIndex]).speed = (this.cars[carIndex]).targetSpeed;
            (this.cars[carIndex]).active = carIndex <= this.activeCarLimit;
            (this.cars[carIndex]).checked = false;
        }

        
        // Drawn normally when not crashing (0) or recovering (10); the recovering player and the
        // player during the countdown hide while animFrame is below 2, as do type 6 cars far ahead
        // and slower than the player.
        if ((this.cars[carIndex]).crashState == 0 | (this.cars[carIndex]).crashState == 10) {
            visible = 1;
            if (carIndex == 1) {
                if ((this.cars[carIndex]).crashState == 10 & this.animFrame < 2) {
                    visible = 0;
                }

                if (this.raceStarted == 0 & this.animFrame < 2) {
                    visible = 0;
                }
            } else if ((this.cars[carIndex]).type == 6 & this.animFrame < 2 & (this.cars[carIndex]).screenY < -8000 & (this.cars[carIndex]).speed < this.cars[1].speed) {
                visible = 0;
            }

            if (visible != 0) {
                if ((this.cars[carIndex]).spin == 0) {
                    // Shadow first, offset 5 pixels right and down, then the body at y 170 +
                    // screenY / 100; type 13 cars also get a blinking label.
                    this.canvas.drawImage(this.carSpriteBase + 1 + ((this.cars[carIndex]).type - 1 << 1), (this.cars[carIndex]).posX / 100 + this.canvas.centerX + 5, (this.cars[carIndex]).screenY / 100 + 170 + 5, this.canvas.anchorCenter);
                    this.canvas.drawImage(this.carSpriteBase + 0 + ((this.cars[carIndex]).type - 1 << 1), (this.cars[carIndex]).posX / 100 + this.canvas.centerX, (this.cars[carIndex]).screenY / 100 + 170, this.canvas.anchorCenter);
                    if ((this.cars[carIndex]).type == 13 & this.animFrame > 2) {
                        this.canvas.graphics.setColor(16777215);
                        this.canvas.drawText(1, (this.cars[carIndex]).posX / 100 + this.canvas.centerX, (this.cars[carIndex]).screenY / 100 + 170, this.canvas.textItems[17], 0);
                    }
                } else {
                    // Spinning cars use rotation images hudSpriteBase + 11 to + 18, stepping
                    // forward for negative spin and backward for positive, one image per 10 of
                    // spinStep.
                    if ((this.cars[carIndex]).spin < 0) {
                        this.canvas.drawImage(hudSpriteBase + 11 + (this.cars[carIndex]).spinStep / 10, (this.cars[carIndex]).posX / 100 + this.canvas.centerX, (this.cars[carIndex]).screenY / 100 + 170, this.canvas.anchorCenter);
                    } else {
                        this.canvas.drawImage(hudSpriteBase + 18 - (this.cars[carIndex]).spinStep / 10, (this.cars[carIndex]).posX / 100 + this.canvas.centerX, (this.cars[carIndex]).screenY / 100 + 170, this.canvas.anchorCenter);
                    }

                    // Only on frames where the car is drawn: spinFrame holds the image for 11
                    // frames with an early return, then rises to 15 so spinStep advances by 2 and
                    // then up to 5 per frame.
                    if ((this.cars[carIndex]).spinFrame <= 10) {
                        ++(this.cars[carIndex]).spinFrame;
                        return;
                    }

                    if ((this.cars[carIndex]).spinFrame < 15) {
                        ++(this.cars[carIndex]).spinFrame;
                    }

                    (this.cars[carIndex]).spinStep = (this.cars[carIndex]).spinStep - 10 + (this.cars[carIndex]).spinFrame;
                    // Past 70 the sequence restarts from 0; spin itself stays until handleInput or
                    // a crash clears it.
                    if ((this.cars[carIndex]).spinStep > 70) {
                        (this.cars[carIndex]).spinStep = 0;
                        return;
                    }
                }
            }
        } else {
            // Any other crashState shows the crash image.
            this.canvas.drawImage(hudSpriteBase + 10, (this.cars[carIndex]).posX / 100 + this.canvas.centerX, (this.cars[carIndex]).screenY / 100 + 170, this.canvas.anchorCenter);
        }

    }

    /**
     * Tests each pair of active cars among 1 to 6 once; the player, index 1, is always the first
     * of its pairs, which collideCars relies on for its player checks.
     */
    private void resolveCarCollisions() {
        for (int first = 1; first < 6; ++first) {
            if (cars[first].active) {
                for (int second = first + 1; second <= 6; ++second) {
                    if (cars[second].active) {
                        collideCars(first, second, true);
                    }
                }
            }
        }

    }

    /**
     * Cars overlap when within 5000 along the track and 2000 sideways.
     */
    private void collideCars(int carIndex1, int carIndex2, boolean swapSpeed) {
        if (cars[carIndex1].trackPos > cars[carIndex2].trackPos - 5000 && cars[carIndex1].trackPos < cars[carIndex2].trackPos + 5000 && cars[carIndex1].posX > cars[carIndex2].posX - 2000 && cars[carIndex1].posX < cars[carIndex2].posX + 2000) {
            int savedSpeed;
            // Touching a type 13 car refuels the player by 300000, capped at 480000, and moves
            // that car 50000 ahead.
            if (cars[carIndex2].type == 13 & carIndex1 == 1) {
                (this.cars[carIndex2]).trackPos = (this.cars[carIndex1]).trackPos + 50000;
                (this.cars[carIndex1]).fuel += 300000;
                if ((this.cars[carIndex1]).fuel > 480000) {
                    (this.cars[carIndex1]).fuel = 480000;
                }
            } else {
                // On the first call the speeds swap; then both cars are pushed 500 apart sideways
                // and along the track and steered apart, and the +1 keeps equal positions from
                // giving a zero difference.
                if (swapSpeed) {
                    savedSpeed = (this.cars[carIndex1]).speed;
                    (this.cars[carIndex1]).speed = (this.cars[carIndex2]).speed;
                    (this.cars[carIndex2]).speed = savedSpeed;
                }

                (this.cars[carIndex1]).posX += GameCanvas.sign((this.cars[carIndex1]).posX - (this.cars[carIndex2]).posX + 1) * 500;
                (this.cars[carIndex2]).posX += GameCanvas.sign((this.cars[carIndex2]).posX - (this.cars[carIndex1]).posX + 1) * 500;
                (this.cars[carIndex1]).steerSpeed = GameCanvas.sign((this.cars[carIndex1]).posX - (this.cars[carIndex2]).posX) * 500;
                (this.cars[carIndex2]).steerSpeed = GameCanvas.sign((this.cars[carIndex2]).posX - (this.cars[carIndex1]).posX) * 500;
                (this.cars[carIndex1]).trackPos += GameCanvas.sign((this.cars[carIndex1]).trackPos - (this.cars[carIndex2]).trackPos + 1) * 500;
                (this.cars[carIndex2]).trackPos += GameCanvas.sign((this.cars[carIndex2]).trackPos - (this.cars[carIndex1]).trackPos + 1) * 500;
                // Repeats the push without swapping until the cars no longer overlap; each pass
                // usually widens the gap by 1000 on both axes.
                this.collideCars(carIndex1, carIndex2, false);
                // A player hit above speed 500 turns the sideways push into a spin of half its
                // steering, 250 per frame in the push direction.
                if (carIndex1 == 1 & (this.cars[carIndex1]).speed > 500) {
                    (this.cars[carIndex1]).spin = (this.cars[carIndex1]).steerSpeed / 2;
                    (this.cars[carIndex1]).steerSpeed = 0;
                    (this.cars[carIndex1]).spinStep = 0;
                    (this.cars[carIndex1]).spinFrame = 0;
                }
            }
        }

    }

    /**
     * Traffic is updated and drawn first so the player appears over it; in tunnels the player is
     * handled by drawRoad instead.
     */
    private void updateAllCars() {
        for (int carIndex = 2; carIndex <= 6; ++carIndex) {
            if (cars[carIndex].active) {
                updateCar(carIndex);
            }
        }

        if (cars[1].active & !tunnel) {
            updateCar(1);
        }

    }

    /**
     * Nothing is read while out of fuel or crashing.
     */
    private void handleInput(int carIndex) {
        if (outOfFuel == 0 & cars[carIndex].crashState == 0) {
            // Down or 7 starts the light flash, accepted only once blinkTimer has fallen below
            // -10, about 13 frames after the previous flash started.
            if (this.canvas.isDownHeld() | this.canvas.isKeyHeld(Canvas.KEY_NUM7)) {
                if (this.blinkTimer < -10) {
                    this.blinkTimer = 15;
                }
            }
            // Up or 2 adds 100 per frame, and the final stretch accelerates without a key; &&
            // binds looser than |, so spin must be 0 in every case.
            if (cars[1].spin == 0 && this.canvas.isUpHeld() | this.canvas.isKeyHeld(Canvas.KEY_NUM2) | finishing) {
                cars[1].speed += 100;
            }

            // Steering needs speed above 50 and adds 150 per frame, which updateCar halves each
            // frame. Early in a spin (spinStep below 30), pressing toward the spin direction ends
            // it, and pressing against it skips the spin's waiting frames.
            if (cars[1].speed > 50) {
                if (this.canvas.isRightHeld() | this.canvas.isKeyHeld(Canvas.KEY_NUM6)) {
                    if (cars[1].spin == 0) {
                        cars[1].steerSpeed += 150;
                    } else if (cars[1].spinStep < 30) {
                        if (cars[1].spin > 0) {
                            cars[1].spin = 0;
                            cars[1].spinStep = 0;
                        } else if (cars[1].spin < 0) {
                             
                            cars[1].spinFrame = 11;
                        }
                    }
                }

                // Mirror of the right-hand branch for the left key.
                if (this.canvas.isLeftHeld() | this.canvas.isKeyHeld(Canvas.KEY_NUM4)) {
                      if (cars[1].spin == 0) {
                        cars[1].steerSpeed -= 150;
                    } else if (cars[1].spinStep < 30) {
                        if (cars[1].spin < 0) {
                            cars[1].spin = 0;
                            cars[1].spinStep = 0;
                        } else if (cars[1].spin > 0) {
                            cars[1].spinFrame = 11;
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws nothing while the canvas draw flag is off.
     */
    private void drawHud() {
       
        if (!this.canvas.draw) {
            return;
        }
        this.canvas.graphics.setColor(14526976);
        // Speed shown is speed * 5 / 32 computed with shifts: 3200 gives 400 + 100 = 500.
        this.canvas.drawText(1, 1 + this.canvas.getImageWidth(hudSpriteBase + 5), this.canvas.clipHeightLimit-15, new StringBuffer().append((cars[1].speed >> 3) + (cars[1].speed >> 5)).toString(), 1);
        this.canvas.drawImage(hudSpriteBase + 5, 1, this.canvas.clipHeightLimit-20, this.canvas.anchorLeftCenter);
        
        
        // The fuel bar grows up from the bottom, one pixel per 10000, so a full tank is 48 pixels.
        int fuelBar = cars[1].fuel / 10000;
        this.canvas.graphics.setColor(255, 15, 0);
        this.canvas.drawPrimitive(2, this.canvas.clipWidthLimit - 25, this.canvas.clipHeightLimit - fuelBar - 2, 22, fuelBar);
        this.canvas.drawImage(hudSpriteBase + 6, this.canvas.clipWidthLimit - 27, this.canvas.clipHeightLimit - 65, this.canvas.anchorTopLeft);
        this.canvas.drawImage(hudSpriteBase + 4, this.canvas.centerX, 2, this.canvas.anchorTopCenter);
        // The distance marker slides between x 40 and screenWidth - 40; halfway on a 176-pixel
        // screen gives 40 + 96 * 1500000 / 3000000 = 88.
        this.canvas.drawImage(hudSpriteBase + 7, 40 + (this.canvas.screenWidth - 80) * cars[1].trackPos / trackLength, 6, this.canvas.anchorTopCenter);
        if (raceStarted == 0) {
            this.canvas.graphics.setColor(16777215);
            // Before the start, shows level / 5 + 1 and stage + 1, so level 7 at stage 2 shows 2
            // and 3.
            this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY - 15, new StringBuffer(String.valueOf(this.canvas.textItems[18])).append(" ").append(level / 5 + 1).toString(), 0);
            this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY + 15, new StringBuffer(String.valueOf(this.canvas.textItems[19])).append(" ").append(stage + 1).toString(), 0);
        }

        
        // The finished, out-of-fuel and bonus messages exclude one another in that order.
        if (cars[1].finished) {
            this.canvas.drawImage(hudSpriteBase + 23, this.canvas.centerX, this.canvas.centerY, this.canvas.anchorCenter);
            this.canvas.graphics.setColor(16777215);
            this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY - 15, new StringBuffer(String.valueOf(this.canvas.textItems[20])).append(" ").append(stage + 1).toString(), 0);
            if (this.animFrame > 2) {
                this.canvas.drawText(1, this.canvas.centerX, this.canvas.centerY + 15, new StringBuffer(String.valueOf(this.canvas.textItems[15])).append(" ").append(cars[1].bonus).toString(), 0);
                return;
            }
        } else if (outOfFuel == 1) {
            // fuelOutTicks counts only frames where the text shows (animFrame 3 to 5), so runRace
            // ends about 22 frames after fuel runs out.
            if (this.animFrame > 2) {
                ++this.fuelOutTicks;
                this.canvas.graphics.setColor(16777215);
                this.canvas.drawText(1, this.canvas.centerX, (this.canvas.centerY >> 1) + 10, new StringBuffer(String.valueOf(this.canvas.textItems[11])).append(" ").toString(), 0);
            }
            return;
        } else if (messageTimer > 0 && this.animFrame > 2) {
            --messageTimer;
            this.canvas.graphics.setColor(16777215);
            this.canvas.drawText(1, this.canvas.centerX, (this.canvas.centerY >> 1) + 10, new StringBuffer(String.valueOf(this.canvas.textItems[15])).append(" ").append(cars[1].bonus).toString(), 0);
        }

    }

    /**
     * Runs one race frame by frame until the out-of-fuel countdown ends or the player passes
     * trackLength, and returns true.
     */
    private boolean runRace()
    {
        boolean done = false;
        this.canvas.playTransition(0, 0, 0, 0,"");
        this.canvas.resetFrameTimer();
        this.elapsedMs = 0;

        // Frame order matters: road tiles, light, cars, objects, weather, hint and HUD stack up in
        // that order, and collisions resolve after drawing so their effects show on the next
        // frame.
        while (!done) {	   			
               
            this.scrollRoad();
            this.drawHeadlight();
            this.updateAllCars();
            this.drawRoad();
            this.drawWeather();
            this.drawSteerHint();
            this.drawHud();
            this.resolveCarCollisions();
            // A 70-frame countdown comes before raceStarted.
            if (introTimer < 70) {
                ++introTimer;
            } else {
                raceStarted = 1;
            }

            if (raceStarted > 0) {
                // The clock adds a fixed 55 ms per frame, whatever the real frame time.
                this.elapsedMs += 55;
                this.handleInput(1);
            }

            ++this.animFrame;		    	 
            
            if (animFrame > 5) {
                this.animFrame = 0;
            }

            this.canvas.flushGraphics();
            this.canvas.limitFrame(100);
            // The pause menu opens either from the static flag or from key -6; both paths return
            // to this loop afterwards.
            if(paused){      
            	runPauseMenu();
            	System.out.println("Pause1=="+paused);
            }
            
            if(this.canvas.isKeyHeld(-6)){	
            	this.canvas.releaseKey(-6);
            	System.out.println("Pause2=="+paused); 
            	runPauseMenu();
            	
            }
            	       
            // Ends after the out-of-fuel countdown, or marks the player finished once past the
            // track length.
            if (this.fuelOutTicks > 10) {
                done = true;
            }

            if (cars[1].trackPos > this.trackLength) {
                cars[1].finished = true;
                done = true;
            }
        }

        return done;
       
    }
    

    /**
     * Four-option menu like the title menu: resume, about, help and return to the main menu.
     * Resume returns at once; return sets outOfFuel, so the race ends through the fuel countdown
     * and runLevel ends the game after its results.
     */
    private void runPauseMenu() 
    {
    	this.canvas.playTransition(1, 0, 0, 0, "");
	   	 boolean done = false; 
	   	 int selection = 1;          //"resume"缺省
		 this.canvas.clearScreen();		
	   	 int lineHeight = this.canvas.screenHeight / 12;
	     int menuTop = this.canvas.centerY >> 2;
		 int centerX = this.canvas.centerX;
	   	
		 
		    while (!done)
		    	{
		    	this.canvas.clearScreen();
		        if (selection > 1) {
		            this.canvas.drawArrow(30, menuTop + lineHeight * 7, true);
		        }
		        if (selection < 4) {
		            this.canvas.drawArrow(this.canvas.screenWidth - 30, menuTop + lineHeight * 7, false);
		        }
		        if (this.canvas.isKeyHeld(this.canvas.keyLeft)) {
		            this.canvas.releaseKey(this.canvas.keyLeft);
		            if (selection > 1) {
		                --selection;
		            }
		        }
		        if (this.canvas.isKeyHeld(this.canvas.keyRight)) {
		            this.canvas.releaseKey(this.canvas.keyRight);
		            if (selection < 4) {
		                ++selection;
		            }
		        }
		        this.canvas.graphics.setColor(16777215); //白色字
		        if (selection == 1) {
		            this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "继续游戏", 0);
		        } else if (selection == 2) {
		            this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "关于菜单", 0);
		        } else if (selection == 3) {
		            this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "帮助菜单", 0);
		        } else if (selection == 4) {
		            this.canvas.drawText(1, centerX, menuTop + lineHeight * 7, "回主菜单", 0);
		        }
		       

		        // About and help return here, so the pause menu stays open after them.
		        if (this.canvas.isAnyActionHeld()) {
		            this.canvas.releaseActionKeys();
		            if (selection == 1) {
		            	paused=false;
		            	return;
		            }
		            if (selection == 2) {
		            	showAbout();
		            }
		            if (selection == 3) {
		            	showHelp();
		            }
		            if (selection == 4) {
		             	outOfFuel=1;   // ends the race so control returns to the main menu
		             	paused=false;
		                done=true;
		                
		            }
		               
		        }

		        this.canvas.flushGraphics();		       
		        this.canvas.limitFrame(100);	        
		    	}
		         		
	}


   
}
