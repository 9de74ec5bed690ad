import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas{

    public byte[] paletteBytes=new byte[96];

    public boolean encrypted=false;

    public boolean keysEnabled=true;

    public String platform="";

    public int keyUp=this.getKeyCode( Canvas.UP), keyDown=this.getKeyCode( Canvas.DOWN),
          keyLeft=this.getKeyCode( Canvas.LEFT),keyRight=this.getKeyCode( Canvas.RIGHT),
          keyFire=this.getKeyCode( Canvas.FIRE);

    // Image anchors as Graphics flags, set in initScreen: LEFT|VCENTER, HCENTER|VCENTER, TOP|LEFT,
    // TOP|HCENTER and BOTTOM|HCENTER.
    public int anchorLeftCenter=0;

    public int anchorCenter=0;

    public int anchorTopLeft=0;

    public int anchorTopCenter=0;

    public int anchorBottomCenter=0;

    public Font font= null;

    public int shadowMode=1; // 0=none; 1=light; 2=hard (keep it 1)

    public int fontHeight=8;

    public int fontHalfHeight=4;

    public boolean queueText=false;

    public boolean redrawAfterLoad=false;

    public boolean resolutionKeyEnabled=false;

    // when set, the next flush clears all held keys and restarts the frame timer
    public boolean pendingKeyReset=false;

    public int stepsMax=0,step=0;

    public int clipDepth = 0;

    public int clipStackSize = 5;

    public int[] clipXStack = new int[clipStackSize + 1];

    public int[] clipYStack = new int[clipStackSize + 1];

    public int[] clipWidthStack = new int[clipStackSize + 1];

    public int[] clipHeightStack = new int[clipStackSize + 1];

    public int spx=0,spy=0;

    public int colorDark,colorLight;

    public byte[] buffer=null;

    public int bufferSize=1024;

    public int resolutionIndex = 0;
    public InputStream resourceStream;

    public String[] textItems=new String[100];

    public int languages=0;
    public int language=1;
    public boolean firstPaint=true;
    public boolean visible=true;
    public boolean loading=true;
    public int frameCounter=0;

    public long frameSlack;
    public long lastFrameTime;

    public  boolean draw;

    public String coo="000";

    public boolean saveValid;

    public String[] queued_t = new String[20];
    public int[] queued_a = new int[20];
    public int[] queued_c = new int[20],queued_x= new int[20],queued_y= new int[20],queued_style= new int[20];
    public int[] queued_clip_x = new int[20],queued_clip_y = new int[20],queued_clip_w = new int[20],queued_clip_h = new int[20];
    public Font[] queued_f=new Font[20];
    public int queued=0;

    public Random random = new Random();

    public int[] cosTable= new int[361], sinTable= new int[361];

    public int [] glyphWidths=new int[30];
    public int [] glyphHeights=new int[30];

    public Graphics graphics;

    public Image backBuffer;

    public int offsetX,offsetY;

    public int screenWidth,screenHeight;

    public int centerX,centerY;

    public int designWidth,designHeight;

    public int clipOriginX,clipWidthLimit,clipHeightLimit;

    public  boolean[] keyHeld=new boolean[100];

    public  boolean[] virtualKeyHeld=new boolean[100];

    public Image[] images=new Image[128];

    private static long[] crcTable=new long[256];
    private boolean crcTableReady=false;



    private String readPlatform(){
       platform=System.getProperty("microedition.platform");
       if(platform!=null) return platform;
       return "Unknown";
    }



    public final  void drawArrow( int x, int y, boolean pointLeft ){
        // The colour is set even when drawing is skipped.
        graphics.setColor(255, 255, 255);
        if(!draw) return;
        // Five columns widen from a one-pixel tip at x-2 (pointLeft) or at x+2, so the arrow points
        // left or right.
        if( pointLeft ) {
            graphics.drawLine( x-2,y,x-2,y);
            graphics.drawLine( x-1,y-1,x-1,y+1);
            graphics.drawLine( x,y-2,x,y+2);
            graphics.drawLine( x+1,y-3,x+1,y+3);
            graphics.drawLine( x+2,y-4,x+2,y+4);
        }  else {
            graphics.drawLine( x+2,y,x+2,y);
            graphics.drawLine( x+1,y-1,x+1,y+1);
            graphics.drawLine( x,y-2,x,y+2);
            graphics.drawLine( x-1,y-3,x-1,y+3);
            graphics.drawLine( x-2,y-4,x-2,y+4);
        }
    }



    public final void initScreen(int width, int height){
        this.screenWidth=width;
        this.screenHeight=height;
        this.designWidth=176;
        this.designHeight=208;
              // designWidth is 176 here, so drawText queues text for paint() instead of drawing it
              // into the back buffer.
              if(designWidth==176|designWidth==208) queueText=true;

        if(designHeight==146) designHeight=160;
        if(designWidth<=this.screenWidth) this.screenWidth=designWidth;
        if(designHeight<=this.screenHeight) this.screenHeight=designHeight;

        // Subtraction binds tighter than the shift, so this is half the gap between design and
        // screen size, e.g. 176 and 128 give 24. The screen size was clamped above, so this is
        // never negative.
        this.offsetX= designWidth-this.screenWidth>>1;
        this.offsetY= designHeight-this.screenHeight>>1;

	// Clip init
        this.clipOriginX=0;
        this.clipWidthLimit=this.screenWidth;
        this.clipHeightLimit=this.screenHeight;
        backBuffer=null;
        this.backBuffer= Image.createImage(this.screenWidth,this.screenHeight);
        graphics=  this.backBuffer.getGraphics();
        loadFont(0, 0, 8);
        this.random.setSeed( System.currentTimeMillis());
	// Screen center
        this.centerX= (this.screenWidth>>1);
        this.centerY= (this.screenHeight>>1);
	firstPaint=true;
	visible=true;
        queued=0;
       anchorTopLeft=20;
       anchorTopCenter=17;
       anchorLeftCenter=6;
       anchorCenter=3;
       anchorBottomCenter=33;
       readPlatform();
       for(int a=0;a<20;a++){
       queued_f[a]=font;
       }

 }




    public final void drawLoadingScreen(){
        draw=true;
        clearScreen();
        colorDark=packRgb(0, 0, 0);
        colorLight=packRgb(210, 210, 210);
        drawButton(0, 0, screenWidth-1, screenHeight-1, 8, 8);

        drawImage(2, centerX, centerY, anchorCenter);
        step++;
        if(step>stepsMax)step=stepsMax;
        pushClip();
        // stepsMax must be above zero here, or the bar width divides by zero. step is clamped, so
        // the bar never outgrows its frame.
        graphics.setClip(10+clipOriginX, clipHeightLimit-25,(screenWidth-20)*step/stepsMax, 15);
        graphics.setColor(150,10,10);
        drawRoundRect(4,10+clipOriginX,clipHeightLimit-25,(screenWidth-20)*step/stepsMax,15,8,8);
        popClip();
        graphics.setColor(255,255,255);
        drawRoundRect(3, 10+clipOriginX, clipHeightLimit-25, screenWidth-20, 15, 8, 8);
	drawText(1, centerX, clipHeightLimit-17, "\u88c5\u8f7d\u4e2d...",0);

         flushGraphics();
 }


   private void loadFont( int face, int style, int size ){
	// Face:
	//   Font.FACE_SYSTEM
	//   Font.FACE_MONOSPACE
	//   Font.FACE_PROPORTIONAL
	// Style:
	//   STYLE_PLAIN
	//   STYLE_BOLD
	//   STYLE_ITALIC
	//   STYLE_UNDERLINED
	// Sizes:
	//   Font.SIZE_SMALL
	//   Font.SIZE_MEDIUM
	//   Font.SIZE_LARGE

	this.font= Font.getFont( face, style, size );
	graphics.setFont(this.font);
	this.fontHeight= getFontHeight();
	this.fontHalfHeight=fontHeight>>1;
 }




   public final void playTransition( int type, int TS_r,  int TS_g, int TS_b, String imageName){
        this.draw=true;
        this.resetFrameTimer();
            // rects
	if(type==0) {
	   graphics.setColor(TS_r, TS_g, TS_b);
	   for(int k=0; k<=3; k++){ draw=true;
                        for(int r=k; r<=screenHeight; r+=4){ graphics.drawRect(0, r, screenWidth, 1); } flushGraphics(); limitFrame(125);
	   } draw = true;
	   graphics.fillRect(0, 0, screenWidth, screenHeight); flushGraphics(); limitFrame(125);
	}
        if(type==1){
	   graphics.setColor(TS_r, TS_g, TS_b);
	   for(int k=0; k<=3; k++){ draw=true;
	       for(int r=k; r<=screenHeight; r+=4){graphics.drawRect(0, r, screenWidth, 1);	    }
	       for(int r=k; r<=screenWidth; r+=4){  graphics.drawRect(r, 0, 1, screenHeight); } flushGraphics(); limitFrame(125);
	   } draw=true; graphics.fillRect(0, 0, screenWidth, screenHeight); flushGraphics(); limitFrame (125);
	}

	if(type==2){
	    // For type 2, TS_r is an image slot, and the file named by imageName is loaded into it.
	    loadImage(TS_r, imageName);

	    long startTime=System.currentTimeMillis();

	    int ox=centerX-(getImageWidth(TS_r)>>1);
	    int oy=centerY-(getImageHeight(TS_r)>>1);

	    graphics.setColor(0, 0, 0);
	    graphics.fillRect(0, 0, screenWidth, screenHeight);
	    int progress, wave;
	    while(true){
	        pushClip();
               // Uses the black set above, so the image band is erased every frame.
               graphics.fillRect(0, oy-1, screenWidth, getImageHeight(TS_r)+2);
	       // progress runs from 0 to 1000 over 1.5 s, e.g. 750 ms gives 500.
	       progress=(int)(System.currentTimeMillis()-startTime)*1000/1500;
	       // wave each image row sideways, settling as the 1.5 s animation ends
	       for(int k=0; k<getImageHeight(TS_r); k++){
		   graphics.setClip(0, oy+k, screenWidth, 1);
		   wave=cosLookup((progress*360/1000+k*TS_b)%360);
                   // The sideways offset shrinks to zero as progress reaches 1000. At the start it can
                   // reach 1000*128>>7/20 = 50 px either way. TS_b sets how far the phase advances
                   // per row.
                   drawImage(TS_r, ox+((1000-progress)*wave>>7)/20, oy, anchorTopLeft);
	       }flushGraphics();  popClip();
	   if(progress>=1000){ graphics.fillRect(0, 0, screenWidth, screenHeight);
                        drawImage(TS_r, ox, oy, anchorTopLeft); flushGraphics(); startTime=System.currentTimeMillis();
		        // TS_g is the total hold time in ms including the 1.5 s wave. The slot is emptied
		        // afterwards, so the image must be reloaded before reuse.
		        while((System.currentTimeMillis()-startTime)<(TS_g-(1500))){ } images[TS_r]= null; System.gc(); break; } }
	}     resetFrameTimer ();
 }





  public final void drawText(int font, int x, int y, String text, int anchor){

      if(!draw) return;
      int anc=0;
      // Anchors map to MIDP constants: 1 is TOP|LEFT, 0 is TOP|HCENTER, -1 is TOP|RIGHT. y is
      // lifted by half the font height, so it marks the text's vertical middle.
      if(anchor==1){ anc=20; }
      if(anchor==0){ anc=17; }
      if(anchor==-1){anc=24;}
    if(!queueText){

        graphics.drawString(text, x, y-fontHalfHeight, anc); return;
    }
    // queued text is drawn directly on the screen in paint()
    if(y<screenHeight & y>-15){
        // The queue holds 20 entries. Once it is full, each new text overwrites the last slot.
        if(queued>19)queued= 19;
        // Position and clip are stored with the offset added, because paint() draws them over the
        // copied back buffer without translation.
        queued_style [queued]=font; queued_x [queued]=x+offsetX; queued_y[queued]=y+offsetY-fontHalfHeight; queued_t[queued]=text;

        queued_a[queued]=anc;
        queued_c[queued]=graphics.getColor();
        queued_clip_x[queued]=graphics.getClipX()+offsetX;
        queued_clip_y[queued]=graphics.getClipY()+offsetY;
        queued_clip_w[queued]=graphics.getClipWidth();
        queued_clip_h[queued]=graphics.getClipHeight();
        queued_f[queued]=this.font;
        queued++;
    }

  }





 public final void loadImage(int to, String from){
     if(images[to]!=null){ images[to]=null; System.gc(); }
     // A .map resource takes precedence over the plain image. Names are always lowercased.
     int d=loadResourceLength(from.toLowerCase()+".map");
   if(d!=0){loadMapImage(to, from.toLowerCase(), from.toLowerCase()); return;}
   try{
       if(!encrypted)images[to]= Image.createImage(from.toLowerCase()+".png");
       else loadImageSlot(to, from.toLowerCase(),paletteBytes);} catch(java.io.IOException ie){}
   if(redrawAfterLoad) drawLoadingScreen();

  }

  // Builds an image from 8x8 tiles: the .map holds the width and height in tiles, then one tile index per cell
  private void loadMapImage(int to, String from, String mapfrom){
      resourceStream=null; int sizemap=loadResourceLength(mapfrom.toLowerCase()+".map"); if(sizemap==0)return;
            buffer=null; System.gc();
      buffer=new byte[sizemap];
         Image tileSheet = null ; try {
            if(!encrypted) tileSheet= Image.createImage(from.toLowerCase()+".png");
            else tileSheet= loadEncryptedImage(from.toLowerCase(), paletteBytes); }
          catch(java.io.IOException ie){}
      resourceStream=this.getClass().getResourceAsStream( mapfrom.toLowerCase()+".map");
       if(resourceStream==null) return;
       try{resourceStream.read(buffer); resourceStream.close();} catch(java.io.IOException ie){ resourceStream=null;   return;}
	// The header holds two 16-bit big-endian values, width then height in tiles. Tile indices
	// follow from byte 4, row by row.
	int wt=(buffer[0]<<8)+buffer[1], ht=(buffer[2]<<8)+buffer[3];
       images[to]= Image.createImage(wt<<3, ht<<3);
       Graphics tileGraphics= images[to].getGraphics();
       int tilesPerRow=tileSheet.getWidth()>>3, a, px, py, column, line;
       pushClip();
	for(py=0; py<ht; py++){ 	for(px=0; px<wt; px++){ tileGraphics.setClip(px<<3, py<<3, 8, 8);
      	 a=buffer[4+px+(py*wt)];
         // Tile indices are unsigned, 0..255.
         if(a<0) a+=256;
         // A 64 px wide sheet holds 8 tiles per row, so index 19 is line 2, column 3, and the
         // sheet is drawn shifted by (-24, -16) so that tile lands in the 8x8 clip.
         line=a/tilesPerRow; column=a-(line*tilesPerRow);
      	 tileGraphics.drawImage(tileSheet, (px<<3)-(column<<3), (py<<3)-(line<<3), 20);
        }
       }
       popClip();
       System.gc();
       if(redrawAfterLoad) drawLoadingScreen();
     return;
 }



  public final void releaseKey(int key){
  if(key>=0) keyHeld[key]=false; else  virtualKeyHeld[-key]=false;
 }
 private void clearKeys(){
    for(int k=0; k<keyHeld.length; k++) keyHeld[k]=false;
    for(int k=0; k<virtualKeyHeld.length; k++) virtualKeyHeld[k]=false;
 }

    public final short getImageHeight(int id){
    if(images[id]!=null) return((short) images[id].getHeight());
    else return(0);
     }

    public final short getImageWidth(int id){
    if(images[id]!=null) return((short) images[id].getWidth());
    else return(0);
     }

  public final void drawImage(int id, int x, int y, int a){
  if(draw)
  try{graphics.drawImage(images[id], x, y, a); }catch(Exception e){}
   }

public final void paint(Graphics g) {
      if (firstPaint &  visible) {



          g.setClip(0, 0, this.getWidth(), this.getHeight());
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, getWidth(), getHeight());
          clearScreen();
          g.setColor(255, 255, 255);
          repaint();

          firstPaint = false;
      }
      /*
       * The buffered screen is copied here in one go,
       * so the output does not flicker.
       */
      if (draw & visible) {

          // Cleared so that a system repaint without a new flushGraphics does not copy the buffer
          // again. flushGraphics sets it back.
          visible = false;


          g.drawImage(backBuffer, offsetX, offsetY, 20);
           if(queueText) drawQueuedText(g);
          // Queued text lasts one frame and is emptied after every copy.
          queued=0;

      }
  }
 private void drawQueuedText(Graphics g){
 int a;
   for(a=0; a<queued; a++){
       g.setFont(queued_f[a]);
       g.setClip(queued_clip_x[a], queued_clip_y[a], queued_clip_w[a], queued_clip_h[a]);
       // Style 1 draws a black copy one pixel down and right before the text in its own colour.
       if(queued_style[a]==1){ g.setColor(0); g.drawString(queued_t[a], queued_x[a]+1, queued_y[a]+1, queued_a[a]); }g.setColor(queued_c[a]);  g.drawString(queued_t[a], queued_x[a], queued_y[a], queued_a[a]); }
   // Leaves the clip covering the whole design area.
   g.setClip(0, 0, designWidth, designHeight);
   }
  // cosine
  private int cosLookup( int angle ){
	// 360 itself is a valid index, since the tables hold 361 entries. Larger angles are reduced
	// and negative ones wrapped.
	if( angle > 360 )
            angle=angle % 360;
	else if( angle < 0 )
            angle = wrapIndex(angle, 360 );
	// Values are scaled to ±128. This table is 128 at 0 degrees and 0 at 90.
	return( cosTable[angle] );
  }

public final void initGlyphSizes(){
    this.glyphWidths[1]=23;
    this.glyphHeights[1]=20;

 this.glyphWidths[2]=53;
    this.glyphHeights[2]=22;

 this.glyphWidths[3]=60;
    this.glyphHeights[3]=20;

 this.glyphWidths[4]=22;
    this.glyphHeights[4]=25;

 this.glyphWidths[5]=52;
    this.glyphHeights[5]=15;
 this.glyphWidths[6]=51;
    this.glyphHeights[6]=17;

 this.glyphWidths[7]=88;
    this.glyphHeights[7]=21;
 this.glyphWidths[8]=56;
    this.glyphHeights[8]=11;

 this.glyphWidths[9]=47;
    this.glyphHeights[9]=16;

 this.glyphWidths[10]=54;
    this.glyphHeights[10]=11;
 this.glyphWidths[11]=53;
    this.glyphHeights[11]=16;

 this.glyphWidths[12]=55;
    this.glyphHeights[12]=11;

 this.glyphWidths[13]=48;
    this.glyphHeights[13]=20;
 this.glyphWidths[14]=54;
    this.glyphHeights[14]=19;

 this.glyphWidths[15]=64;
    this.glyphHeights[15]=13;

 this.glyphWidths[16]=49;
    this.glyphHeights[16]=14;
 this.glyphWidths[17]=56;
    this.glyphHeights[17]=20;

 this.glyphWidths[18]=51;
    this.glyphHeights[18]=17;
 this.glyphWidths[19]=19;
    this.glyphHeights[19]=11;

 this.glyphWidths[20]=51;
    this.glyphHeights[20]=18;
 this.glyphWidths[21]=80;
    this.glyphHeights[21]=32;

 this.glyphWidths[22]=50;
    this.glyphHeights[22]=17;

 this.glyphWidths[23]=56;
    this.glyphHeights[23]=37;

 this.glyphWidths[24]=52;
    this.glyphHeights[24]=16;
 this.glyphWidths[25]=60;
    this.glyphHeights[25]=15;

 this.glyphWidths[26]=61;
    this.glyphHeights[26]=14;

 this.glyphWidths[27]=58;
    this.glyphHeights[27]=33;

 this.glyphWidths[28]=56;
    this.glyphHeights[28]=32;

 this.glyphWidths[29]=26;
    this.glyphHeights[29]=25;

}

public final void initTrig(){
 // Init cos table
 cosTable[0]=128;
 cosTable[22]=117;
 cosTable[45]=89;
 cosTable[68]=47;
 cosTable[90]=0;
 cosTable[112]=-47;
 cosTable[135]=-89;
 cosTable[158]=-117;
 cosTable[180]=-128;
 cosTable[202]=-117;
 cosTable[225]=-89;
 cosTable[248]=-47;
 cosTable[270]=0;
 cosTable[292]=47;
 cosTable[315]=89;
 cosTable[338]=117;
 cosTable[360]=128;
 // Init sin table
 sinTable[0]=0;
 sinTable[22]=47;
 sinTable[45]=89;
 sinTable[68]=117;
 sinTable[90]=128;
 sinTable[112]=117;
 sinTable[135]=89;
 sinTable[158]=47;
 sinTable[180]=0;
 sinTable[202]=-47;
 sinTable[225]=-89;
 sinTable[248]=-117;
 sinTable[270]=-128;
 sinTable[292]=-117;
 sinTable[315]=-89;
 sinTable[338]=-47;
 sinTable[360]=0;
 // Interpolate both tables between the key angles
 interpolateTrig(0, 22);
 interpolateTrig(22, 45);
 interpolateTrig(45, 68);
 interpolateTrig(68, 90);
 interpolateTrig(90, 112);
 interpolateTrig(112, 135);
 interpolateTrig(135, 158);
 interpolateTrig(158, 180);
 interpolateTrig(180, 202);
 interpolateTrig(202, 225);
 interpolateTrig(225, 248);
 interpolateTrig(248, 270);
 interpolateTrig(270, 292);
 interpolateTrig(292, 315);
 interpolateTrig(315, 338);
 interpolateTrig(338, 360);
  }


 private void interpolateTrig( int a, int b ){
      int counter= 0;
	int  c=cosTable[a], d = cosTable[b], e=sinTable[a], f=sinTable[b];
	counter = b-a;
	for( int g=a+1; g<b; g++ ){
            // Linear interpolation with integer division truncating toward zero. Between 0 (128)
            // and 22 (117), angle 11 gives 128 + (-121/22) = 123.
            cosTable[g] = c + (( d-c)*(g-a) )/counter;
            sinTable[g] = e + (( f-e)*(g-a) )/counter; }
   }


 private static int wrapIndex(int index, int tot ){
       // Keeps the result in 0..tot-1 for negative input, e.g. -30 with 360 gives 330.
       int i=index-(index/tot)*tot;
       if(i<0) i+=tot;
       return(i);


     }



public static int sign( int a ){
     if( a > 0 )
            return( 1 );
      else if( a < 0 )
            return( -1 );
       return( 0 );

  }


   public final boolean isAnyActionHeld(){ return(isKeyHeld(21) | isKeyHeld(-20) | isKeyHeld(-6) | isKeyHeld(-7) | isKeyHeld(keyFire) | isKeyHeld(Canvas.KEY_NUM5)); }

    public final boolean isUpHeld(){ return(isKeyHeld(keyUp)); }
    public final boolean isDownHeld(){ return(isKeyHeld(keyDown)); }
    public final boolean isLeftHeld(){ return(isKeyHeld(keyLeft)); }
    public final boolean isRightHeld(){ return(isKeyHeld(keyRight)); }


 public  final void releaseActionKeys(){ releaseKey(21);
 releaseKey(-20); releaseKey(-6);
 releaseKey(-7); releaseKey(keyFire);
 releaseKey(Canvas.KEY_NUM5);
   }

  public final boolean isKeyHeld(int key){ if(key>=0) return(keyHeld[key]); else return(virtualKeyHeld[-key]); }


    public final void keyReleased(int key){

   // Codes outside -99..99 are ignored. Negative codes are kept in virtualKeyHeld by magnitude.
   if(key>99 | key<-99) return;
   // Releases are ignored while keysEnabled is false. Presses are not gated by it.
   if(keysEnabled)
    if(key>=0) keyHeld[key]= false; else virtualKeyHeld [(-key)]=false;}



  public final void keyPressed(int key){
   if(key>99 | key<-99) return;
   if(key>=0) keyHeld[key]=true; else virtualKeyHeld [(-key)]=true;
   }



  public final void resetFrameTimer(){
      lastFrameTime=System.currentTimeMillis();
      frameSlack=0L;
      // Forces the next frame to draw.
      draw=true;
  }

  // Keeps a steady frame time: busy-waits when early, skips drawing when running late
  public final void limitFrame(int frameTime){
      long now=System.currentTimeMillis();
      long elapsed=now-lastFrameTime;
      // frameSlack carries credit across frames, and a positive value means ahead of schedule. At
      // 125 ms per frame, 100 ms of work adds 25 ms, which is then spent busy-waiting.
      frameSlack+=frameTime-elapsed;
      if(frameSlack>0L){
          // Only a frame that was drawn waits. A skipped frame keeps its credit for the next one.
          if(draw){
              long waited;
              for(waited=0L; frameSlack-waited>0L; waited=System.currentTimeMillis()-now){}
              frameSlack-=waited;
          }
          draw=true;
      } else {
          draw=false;
          // Falling more than eight frames behind (1000 ms at 125) drops the debt and draws
          // anyway, so drawing is never skipped indefinitely.
          if(frameSlack< -(frameTime<<3)){ draw=true; frameSlack=0L; }
      }
      lastFrameTime=System.currentTimeMillis();
  }

  // The star key cycles through test screen sizes
  private void cycleResolution(){
      if(isKeyHeld(Canvas.KEY_STAR)){
          releaseKey(Canvas.KEY_STAR);
          int w=0, h=0;
          resolutionIndex++;
          if(resolutionIndex==6) resolutionIndex=0;
          if(resolutionIndex==0){ w=176; h=220; }
          if(resolutionIndex==1){ w=120; h=160; }
          if(resolutionIndex==2){ w=128; h=128; }
          if(resolutionIndex==3){ w=128; h=127; }
          if(resolutionIndex==4){ w=101; h=80; }
          if(resolutionIndex==5){ w=96; h=65; }
          // Rebuilds the back buffer at the chosen size.
          initScreen(w, h);
      }
  }

  public final void flushGraphics(){
      // Done before the draw check, so a pending reset also applies on skipped frames.
      if(pendingKeyReset){ pendingKeyReset=false; clearKeys(); resetFrameTimer(); }
      if(!draw) return;
      visible=true;
      // serviceRepaints blocks until paint has run, so the back buffer is not drawn into while it
      // is being copied.
      repaint(0, 0, screenWidth, screenHeight);
      serviceRepaints();
      if(resolutionKeyEnabled) cycleResolution();
  }

  public final void clearScreen(){
      if(draw){
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
      }
  }




      public final void hideNotify() {
          MainPRG.paused = true;
      }





 private void drawButton(int x, int y, int w, int h, int arcLR, int arcUD){
     if(!draw) return;
     // With shadowMode 0 the corners are square, and the shadow is a plain filled rectangle.
     if(shadowMode==0){ arcLR=0; arcUD=0; }
     // The shadow is drawn first, one pixel right and one narrower, with the outline on top.
     if(arcLR!=0 | arcUD!=0){ graphics.setColor(colorDark); drawRoundRect(4, x+1, y, w-1, h, arcLR, arcUD);
       graphics.setColor(colorLight); drawRoundRect(3, x, y, w, h, arcLR, arcUD);
                      return;
        }
     graphics.setColor(colorDark); drawPrimitive(2, x+1, y, w-1, h);
     graphics.setColor(colorLight); drawRoundRect(3, x, y, w, h, 0, 0);
 }




 public final void drawPrimitive(int type, int x, int y, int z, int v){
     if(!draw) return;
     if(type==0) graphics.drawLine(x, y, z, v);
     if(type==1) graphics.drawRect(x, y, z, v);
     if(type==2) graphics.fillRect(x, y, z, v);
}



private  void drawRoundRect(int type, int x, int y, int w, int h, int arc, int arcw){
     if(!draw) return;
     if(type==3) graphics.drawRoundRect(x, y, w, h, arc, arcw);
     if(type==4) graphics.fillRoundRect(x, y, w, h, arc, arcw);
}



 private int loadResourceLength(String filename){
     int chunk=-2;int size=0;
                resourceStream=null; buffer=null; System.gc();
                buffer=new byte[bufferSize];
                resourceStream=this.getClass().getResourceAsStream(filename.toLowerCase());
                // A missing resource reports length 0, which callers treat as absent.
                if(resourceStream==null) return 0;
                // The stream length is unknown, so the resource is read through in bufferSize
                // chunks just to count bytes. The shared buffer is replaced and the data
                // discarded.
                try{while(chunk!=-1 & chunk!=0){ chunk=resourceStream.read(buffer); if(chunk!=-1) size+=chunk; }
                    resourceStream.close();
                    return size;
                } catch(java.io.IOException ie){ resourceStream=null;  return 0;}

     }



   private void initCrcTable(){


        for (int i = 0; i < 256; i++) {
            long reg=i;
            // Reflected CRC-32 table, as used by PNG. computeCrc inverts with 0xFFFFFFFF before
            // and after.
            for(int e=0; e<8; e++) if ((reg & 1) != 0) reg = 0xEDB88320L ^ (reg >> 1); else reg = reg >> 1;
            crcTable[i]= reg;
        }
     crcTableReady=true;
    }


 /**
  * Runs from off up to but not including end.
  */
 private long updateCrc(long crc, byte[] buffer, int off, int end){
        int idx;
        long c;
        c = crc;

        if(!crcTableReady) initCrcTable();

        for(int n = off; n < end; n++){
            idx = (int) ((c ^ buffer[n]) & 0xff);
            c = crcTable[idx] ^ (c >> 8);
        }
        return c;
    }

   private long computeCrc(byte[] buffer, int off, int end){
        return updateCrc(0xFFFFFFFFL, buffer, off, end) ^ 0xFFFFFFFFL;}


 // Writes the given bytes into the PNG's PLTE chunk and recomputes that chunk's CRC
 private Image loadEncryptedImage(String from, byte[] codes){
            int size=loadResourceLength(from+".png"); if(size==0) return null;
               buffer=new byte[size];
      resourceStream=  this.getClass().getResourceAsStream(from+".png");
        int matched, start, paletteEntries, a;
        try{  resourceStream.read( buffer ); matched=0; paletteEntries=0; a=0;     } catch(java.io.IOException ie){ return null;}
        finally{ try{ resourceStream.close(); } catch(java.io.IOException ie){} }
        // Scans for the four chunk-name bytes. On the first of them, the two bytes just before it
        // are the low half of the chunk length, and dividing by 3 gives the entry count, e.g. a
        // length of 48 gives 16 entries.
        for(; a<buffer.length && matched<4; a++){
          if(a>1) paletteEntries=((buffer[a-1]&0xff)+(buffer[a-2]<<8))/3;
               if(buffer[a]==80){
                   matched=1;
                   if(buffer[a+1]==76){matched++; a++;
                       if(buffer[a+1]==84){matched++; a++;
                           if(buffer[a+1]==69){matched++; a++;
                       }
                   }
               }
          }
        }
        // When all four bytes matched, the loop's own increment has already stepped past the last
        // one, so start is the first data byte of the chunk.
        start=a;
        if(matched>=4){
                // Copies three bytes per entry from codes and stops at whichever runs out first,
                // codes or the entry count.
                for(int b=0; b<codes.length && b/3<paletteEntries; b+=3){ buffer[a]=codes[b]; a++; buffer[a]=codes[b+1];
                a++; buffer[a]=codes[b+2]; a++;
                }
        }
              // The CRC covers the four name bytes and the data. The third argument is an end
              // position, not a length.
              long crc=computeCrc(buffer, start-4, start+(paletteEntries*3));
              // Stored big-endian straight after the data, where the chunk's CRC field sits.
              buffer[start+(3*paletteEntries)+0]=(byte)((crc & 0xFF000000L)>>24);
              buffer[start+(3*paletteEntries)+1]=(byte)((crc & 0xFF0000L)>>16);
              buffer[start+(3*paletteEntries)+2]=(byte)((crc & 0xFF00L)>>8);
              buffer[start+(3*paletteEntries)+3]=(byte)(crc & 0xFFL);
                try{
               return Image.createImage(buffer, 0, size);
                   } catch(Exception ie){return null;} }


private Image loadImageSlot(int to, String from, byte[] codes){
    images[to]=loadEncryptedImage(from, codes);
     return images[to];
}





   private int getFontHeight(){ return(this.font.getHeight());}

//==============================================================================


      private void pushClip(){
         clipXStack[clipDepth] = graphics.getClipX();
         clipYStack[clipDepth] = graphics.getClipY();
         clipWidthStack[clipDepth] = graphics.getClipWidth();
         clipHeightStack[clipDepth] = graphics.getClipHeight();
         clipDepth++;
         // Depth saturates at clipStackSize. Pushes beyond that overwrite the top entry, so every
         // push needs a matching pop.
         if(clipDepth>clipStackSize) clipDepth = clipStackSize;
   }
         private void popClip(){
         clipDepth--;
         // An extra pop stays at depth 0 and restores the bottom entry.
         if(clipDepth<0) clipDepth = 0;
         graphics.setClip(clipXStack[clipDepth], clipYStack[clipDepth], clipWidthStack[clipDepth], clipHeightStack[clipDepth]);
}


 /**
  * Packs to 0xRRGGBB, e.g. 210, 210, 210 gives 0xD2D2D2.
  */
 private static int packRgb(int r,int g,int b){ return(b+ (g<<8) + ((r<<8) <<8)); }
 private static void loadTexts(String[] words){
	 int a, count=0, searchFrom=0, wordStart=0; boolean end=false;
         String chars="\u4e2d\u6587#16_\u6682\u505c.\u63095\u952e\u6062\u590d_\u8bf7\u63090\u952e\u5f00\u59cb_\u5f00\u59cb_\u52a0\u901f_\u5de6_\u53f3_\u8f66\u5934\u706f_\u58f0\u97f3\u5f00-\u5173_\u6ce8\u518c_\u9000\u51fa_\u6e38\u620f\u7ed3\u675f_\u6f14\u793a\u7ed3\u675f_\u4e00\u5708\u7684\u65f6\u95f4\uff1a_\u5f97\u5206\uff1a_\u6392\u540d\uff1a_\u6700\u7ec8\u6392\u540d\uff1a_\u71c3\u6599_\u5173\u5361\u7ea7\u522b\uff1a_\u7ad9\uff1a_\u672c\u7ad9\u7ed3\u675f_\u71c3\u6599\u8017\u5c3d_\u7ee7\u7eed_#";
        try{
            // Splits chars on '_' into words in order, so "a_b_c" gives "a", "b", "c". Slots after
            // the last word are set to null. An exception is swallowed, leaving words partly
            // filled.
            while(wordStart<chars.length()){ a= chars.indexOf('_',searchFrom); if(a==-1){ a= chars.length(); end=true; }
                      String word= chars.substring(wordStart,a );
          if(end==true){ words[count]=word; count++; break; } words[count]=word; count++; wordStart=a+1; searchFrom=a+1; }
          for(int b=count; b<words.length; b++){ words[b]= null; }

	} catch(Exception e){}
 }

 public final int selectLanguage(int qt){
     long elapsed=0;
     int phase=1;
     // languages always ends up 2 here, and a qt above that falls back to 1.
     languages=3; languages--;
     if(languages<1)return languages;
     int[] tex_sel= new int[languages+1];
     String[]xtexts=new String[languages+1];
     resetFrameTimer();
     draw=true;
     language=qt;
     if(language>languages) language=1;
    xtexts[1]="\u82f1\u6587"; tex_sel[1]=16;
    xtexts[2]="\u5fb7\u6587"; tex_sel[2]=11;

    loadImage(1, "/pics/acc/planisfero");
    loadImage(2, "/pics/acc/planimask");

     int scroll=0;
     long phaseStart= System.currentTimeMillis();
     boolean running=true;
      while(running){   frameCounter++; if(frameCounter>10) frameCounter=0;
      colorDark=packRgb(255, 255, 255);
      colorLight=packRgb(190, 190, 190);
      drawButton(0, 0, screenWidth-1, screenHeight-1, 8, 8);
      scroll-=2;
      if(phase==1) drawSprite(centerX, centerY, scroll, 0, false,1); else if(phase==2) drawSprite(centerX, centerY, scroll, 0, false, 2);
      colorDark=packRgb(190, 190, 190);
      colorLight=packRgb(150, 150, 150);
       elapsed=System.currentTimeMillis()-phaseStart;
      // Two phases of two seconds each draw slot 1 and then slot 2. After that, both slots are
      // freed.
      if(elapsed>=2000){ if(phase==1){ phase=2;
      phaseStart= System.currentTimeMillis();
       } else if(phase==2){ running=false; } }
      flushGraphics();
      limitFrame(100); }
      images[1]= null; images[2]= null;
      System.gc();
      loadTexts(textItems);

      return language;
 }






 public final int randomScaled(int max){
      long value;
        if((value=random.nextInt())<0) value=-value;
     // The result lies in 0..max. It reaches max only when nextInt returns
     // Integer.MAX_VALUE or Integer.MIN_VALUE, since value is negated as a long.
        return((int)(max*value/Integer.MAX_VALUE));
  }

 private void drawSprite(int x, int y, int targetX, int targetY, boolean marker, int slot){
 if (images[2]!=null){

     // ease the offsets toward their targets
     spx+=(targetX-spx>>2)+sign(targetX-spx);
     spy+=(targetY-spy>>2)+sign(targetY-spy);
     if(draw){
      int a= graphics.getClipX(), b= graphics.getClipY(),
          c= graphics.getClipWidth(), d= graphics.getClipHeight();
      int sx=x-(getImageWidth(2)>>1);
      int sy=y-(getImageHeight(2)>>1);
      int sw=getImageWidth(2);
      int sh=getImageHeight(2);
      // clip to the mask's bounds within the current clip
      if(a>sx) { sw-=a-sx; sx=a; }
      if(b>sy){ sh-=b-sy; sy=b; }
      if(c<sw){ sw=c; }
      if(d<sh){ sh=d; }
      graphics.setClip(sx, sy, sw, sh);
          if(slot==1){      if(images[1]!=null)
                   drawImage(1, x, y, anchorCenter); }
           else if(slot==2 && images[2]!=null)
                 drawImage(2, x, y, anchorCenter);


      if(draw & marker){ graphics.setColor(255, 0, 0);
          drawRoundRect(4, x-2, y+spy-2-(getImageHeight(2)>>1), 4, 4, 4, 4); }
      // Restores the caller's clip saved above.
      graphics.setClip(a, b, c, d); }
      }


 }

 public final void initSaveData(String gcode){
         String data=""; byte[] activation=null; RecordStore rs=null;
        coo= gcode;
        // The PR store is only created here. hasSaveData only tests that it opens and has a nonzero
        // record count.
        try{ rs = RecordStore.openRecordStore("PR"+coo, true); } catch(Exception ae){ return; }
        try{ rs.closeRecordStore();
        } catch(Exception nfe){}
        try{ rs = RecordStore.openRecordStore("PAC"+coo, true); }
       catch(Exception ae){ return; }
       // getRecordCount gives -1 if the count cannot be read, and then nothing is written.
       int records=getRecordCount(rs);
       // A code is written only into an empty store, so the first one generated is kept across
       // runs.
       if(records==0){
           String acti=makeCode(coo);
           try{
           writeRecord(acti, rs); } catch(Exception ae){ return; } } try{ rs.closeRecordStore();
           } catch(Exception e){ return; } }



    private static int getRecordCount(RecordStore rs){ int rec=-1; try{ rec=rs.getNumRecords(); } catch(Exception e){ }
    return rec; }
    private static void writeRecord(String str, RecordStore rs) throws Exception{ int len=str.length(); byte[] rec=null; rec=str.getBytes(); rs.addRecord(rec, 0, rec.length); }
    /**
     * Reads the record whose id is just below the next free one, one char per byte.
     */
    private static String readRecord(RecordStore rs) throws Exception{ String str=""; byte[] rec=null; rec=rs.getRecord( rs.getNextRecordID()-(1)); for(int a=0; a<rec.length; a++) str+=(char)rec[a]; return str; }
   private static char digitChar( byte n ){ if( n <= 9 )
         return( (char)(n + (int)'0') ); else return( '?' ); }

   private static byte charDigit( char c ){ byte b; b = (byte)c;
       if( b < (int)'0' || b > (int)'9' ){ b = (byte)(-1); return( b ); }
	b -= (int)'0'; return( b ); }

    // Three random digits plus a check digit over them and the digits of gcode
    private String makeCode(String gcode){
       String str="";
       int a, c, sum=0; byte n;
       // A gcode of exactly three characters is left out of the code. Any other length becomes its
       // prefix.
       if(gcode.length()!=3) str=gcode;
       for( a=0; a<3; a++ ){ n=(byte)randomScaled( 10 ); sum+=n;
             str += digitChar( n ); }
             gcode.length(); byte[] retur=null;
            char[] chari= gcode.toCharArray();
             // Characters that are not digits count as -1. Random digits 4, 7, 2 with gcode "123"
             // give 13 + 6 = 19, so the code is "4729".
             for( a=0; a<chari.length; a++ ) sum+=charDigit( chari[a] );
              n=(byte)(sum % 10); str+=digitChar( n );


    return(str);
 }

     private String readSavedCode()throws Exception{
        byte[] g=null; RecordStore rs=null;
      rs = RecordStore.openRecordStore("PAC"+coo, false);
      int id=rs.getNextRecordID();
       String a=readRecord(rs);

        rs.closeRecordStore();
        return(a);
     }




   public final boolean hasSaveData(){ String g=null; RecordStore rs=null;
        try{ rs = RecordStore.openRecordStore("PR"+coo, false); }
       catch(Exception ae){ return(false); }
	int records;
        records=getRecordCount(rs);
        // Any count other than zero yields true, including -1 from a failed read.
        if(records==0) records=-1; else records=1;
        try{ rs.closeRecordStore();            } catch(Exception e){}
        if(records<1) return(false); else return(true);
     }



  private String editGCV(String t1, String t2, boolean store){ int count=0; String gotcode="";
  this.draw=true;
     do{
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth-1, screenHeight-1);
        graphics.setColor(255, 190, 51);
        graphics.fillRoundRect(0, 0, screenWidth-1, screenHeight-1, 10 , 10);
        if(store){ graphics.setColor(190, 190, 190);
         graphics.fillRoundRect(0, 0, screenWidth-1, 20, 10, 10);
          graphics.setColor(255, 255, 255);
           graphics.drawLine(0, 20, screenWidth, 20); graphics.drawLine(0, 21, screenWidth, 21);
        // The title blinks with a 400 ms period.
        if(System.currentTimeMillis()/400%2 > 0| count>100){ count++; graphics.setColor(255, 255, 255); drawText(1, centerX, 6, t1, 0); }
         graphics.drawLine(0, 20, screenWidth, 20); graphics.drawLine(0, 22, screenWidth, 22);


         graphics.setColor(255, 255, 255); drawText(1, centerX, centerY-(screenHeight>>2)+7, "#  TO DELETE",0);
           drawText(1, centerX, centerY+(+4), "*  TO CONFIRM",0);
           drawText(1, centerX, centerY+(screenHeight>>2), gotcode+"-",0); } else{

           graphics.setColor(255, 255, 255); drawText(1, centerX, centerY-(screenHeight>>2), t1,0); drawText(1, centerX, centerY+(screenHeight>>2), t2,0); } graphics.setColor(255, 255, 255);
            graphics.drawRoundRect(0, 0, screenWidth-1, screenHeight-1, 10, 10);

           flushGraphics();
           if(isKeyHeld(Canvas.KEY_NUM0)){ releaseKey(Canvas.KEY_NUM0); gotcode= gotcode+"0"; }

           if(isKeyHeld(Canvas.KEY_NUM1)){ releaseKey(Canvas.KEY_NUM1); gotcode= gotcode+"1"; }

           if(isKeyHeld(Canvas.KEY_NUM2)){ releaseKey(Canvas.KEY_NUM2); gotcode= gotcode+"2"; }

           if(isKeyHeld(Canvas.KEY_NUM3)){ releaseKey(Canvas.KEY_NUM3); gotcode= gotcode+"3"; }

           if(isKeyHeld(Canvas.KEY_NUM4)){ releaseKey(Canvas.KEY_NUM4); gotcode= gotcode+"4"; }

           if(isKeyHeld(Canvas.KEY_NUM5)){ releaseKey(Canvas.KEY_NUM5); gotcode= gotcode+"5"; }

           if(isKeyHeld(Canvas.KEY_NUM6)){ releaseKey(Canvas.KEY_NUM6); gotcode= gotcode+"6"; }

           if(isKeyHeld(Canvas.KEY_NUM7)){ releaseKey(Canvas.KEY_NUM7); gotcode= gotcode+"7"; }

           if(isKeyHeld(Canvas.KEY_NUM8)){ releaseKey(Canvas.KEY_NUM8); gotcode= gotcode+"8"; }

           if(isKeyHeld(Canvas.KEY_NUM9)){ releaseKey(Canvas.KEY_NUM9); gotcode= gotcode+"9"; }


           // An action key or star ends input and returns the digits typed. Pound deletes the last
           // one.
           if(isAnyActionHeld()|isKeyHeld(Canvas.KEY_STAR)){
                 releaseKey(Canvas.KEY_STAR); return(gotcode); }

           if(isKeyHeld(Canvas.KEY_POUND)){ releaseKey(Canvas.KEY_POUND); if(gotcode.length()>0) gotcode= gotcode.substring(0, gotcode.length()-1); } } while(true); }


  private void showMessage(String text1, String text2){
          editGCV(text1, text2, false);
            }


 public final void showActivationCode(){
      String g;
         // Nothing is shown if the store cannot be read.
         try{ g=this.readSavedCode(); } catch(Exception e){         return; }
               showMessage(  "APP.CODE "+g, "PRESS *");
         }

    }
