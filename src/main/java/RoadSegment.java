/**
 * One road row; edges and curve are in hundredths of a pixel from the screen centre.
 */
public class RoadSegment {

    public int leftEdge;
    public int rightEdge;
    public int curve;
    /** Edges in pixels, the edge values divided by 100. */
    public int leftScreenX;
    public int rightScreenX;
    /** Roadside object beside the row: 0 for none, 1 or 2 for a sprite. */
    public int leftObject;
    public int rightObject;
}
