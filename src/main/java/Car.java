/**
 * One car in a race: car 1 is the player, the others are traffic.
 */
public class Car {

    /** Sideways position in hundredths of a pixel from the screen centre. */
    public int posX;
    public int screenY;
    public int speed;
    public int steerSpeed;
    public int targetSpeed;
    /** Distance along the track. */
    public int trackPos;
    public int scrollPos;
    /** Sprite type: 6 counts for the rank, 13 is the fuel car. */
    public int type;
    public int fuel;
    public int crashState;
    public int crashTimer;
    public int spin;
    public int spinStep;
    public int spinFrame;
    public int score;
    /** The player's rank. */
    public int bonus;
    public boolean finished;
    public boolean active;
    /** Set once the car has moved aside for the headlights. */
    public boolean checked;
}
