/*
 * Runs a falling-block puzzle in a Swing window. A game thread moves the current four-cell piece
 * on a 15-by-30 grid, while the panel repaints the grid, piece, score and elapsed time. Both
 * threads lock the Main instance, so input handling, locking a piece into the grid, line clearing
 * and drawing never interleave. Piece cells are stored as pixel offsets inside a 4-by-4 box and
 * added to the piece position in pixels; dividing by 20 gives a grid index.
 */
package tetris;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Main extends JFrame implements Runnable{
    public static Random rand = new Random();
    public static final short FRAME_WIDTH = 500;
    public static final short FRAME_HEIGHT = 700;
    /**
     * Indexed [column][row][red, green, blue]. Fifteen 20-px columns make the 300-px field width
     * and 30 rows its 600-px height. Empty cells hold dim random components from 1 to 80, and
     * locked blocks keep the piece colour of 100 to 249.
     */
    public int[][][] tablero = new int[15][30][3];
    public int[] ultima = new int[15];
    /**
     * Four block offsets in pixels, each component 0, 20, 40 or 60. rotate replaces the whole
     * array rather than editing it in place.
     */
    public int[][] forma = new int[4][2];
    public int[][] nxtforma = new int[4][2];
    /**
     * Top-left of the piece box in pixels. x moves in 10-px half steps and y in 4-px gravity
     * steps, so either can sit between grid lines.
     */
    public int[] posForma = new int[2];
    public int []col = new int[3];
    
    long time =  System.nanoTime();
    long sttime = System.nanoTime();
    String milsec = "00", sec="00", min="00", hour="00", lastnumb="00:00:00:00";
    public int pts = 0;
    
    /**
     * Writes the falling piece into the grid, clears and scores any rows it completes, and
     * restarts the game if a block landed in row 0 or 1. A block whose index falls outside the
     * grid throws, and the empty catch skips it.
     */
    public void save(){
        boolean reset = false;
        int combo = 0;
        for(int i=0 ; i<4 ; i++){
            for(int e=0 ; e<3 ; e++){
                try{
                    tablero[ forma[i][0]/20+posForma[0]/20 ] [ forma[i][1]/20+posForma[1]/20 ] [e] = col[e];
                    // This runs after each colour component is written. A row can only test full
                    // after the last component, because the earlier background components are
                    // below 90. Each cleared row adds one to combo.
                    if( delline( forma[i][1]/20+posForma[1]/20 ) ) combo++;
                }catch(Exception ie){}
            }
            if( forma[i][1]/20+posForma[1]/20 <= 1) reset = true;
        }
        // Score grows faster than linearly: one row gives (15+3)*1 = 18, two give 21*2 = 42, and
        // four give 27*4 = 108.
        pts += (15+(combo*3))*(combo);
        if(reset) reset();
    }
    
    /**
     * Returns true and removes the row when every cell has all three components at least 90. That
     * threshold lies between empty values (at most 80) and piece values (at least 100).
     */
    public boolean delline(int row){
        boolean isln = true;
        
        for(int i=0 ; i<15 ; i++){
            for(int e=0 ; e<3 ; e++){
                if(tablero[i][row][e] < 90) isln = false;
            }
        }
        if(isln){
            for(int i=0 ; i<15 ; i++)
                for(int e=row-1 ; e>0 ; e--){
                    tablero[i][e+1][0] = tablero[i][e][0];
                    tablero[i][e+1][1] = tablero[i][e][1];
                    tablero[i][e+1][2] = tablero[i][e][2];
                }
            for(int i=0 ; i<15 ; i++){
                tablero[i][1][0] = rand.nextInt(80)+1;
                tablero[i][1][1] = rand.nextInt(80)+1;
                tablero[i][1][2] = rand.nextInt(80)+1;
            }
        }
        return isln;
    }
    
    public void newCol(){
        // The range 100 to 249 keeps every locked component at or above the 100 that check and the
        // 90 that delline treat as filled.
        col[0]=rand.nextInt(150)+100;
        col[1]=rand.nextInt(150)+100;
        col[2]=rand.nextInt(150)+100;
    }
    public void asignaBloque(int i, int x, int y){
        // Grid units become pixels, so (1,3) is stored as (20,60).
        forma[i][0] = x*20;
        forma[i][1] = y*20;
    }
    public void avansa(){
        NuevaForma();
        // An x of 140 puts the box at column 7.
        posForma[0] = 140;
        posForma[1] = 0;
    }
    public void NuevaForma(){
        // Picks one of seven layouts uniformly and gives it a new colour. Every case overwrites
        // all four slots of forma.
        switch(rand.nextInt(7)){
            case 0:
                newCol();
                asignaBloque(0,1,0);
                asignaBloque(1,1,1);
                asignaBloque(2,1,2);
                asignaBloque(3,1,3);
                break;
            case 1:
                newCol();
                asignaBloque(0,1,1);
                asignaBloque(1,1,2);
                asignaBloque(2,1,3);
                asignaBloque(3,2,3);
                break;
            case 2:
                newCol();
                asignaBloque(1,1,1);
                asignaBloque(0,2,1);
                asignaBloque(2,1,2);
                asignaBloque(3,2,2);
                break;
            case 3:
                newCol();
                asignaBloque(1,1,1);
                asignaBloque(0,2,1);
                asignaBloque(2,1,2);
                asignaBloque(3,0,2);
                break;
            case 4:
                newCol();
                asignaBloque(1,1,1);
                asignaBloque(0,0,1);
                asignaBloque(2,1,2);
                asignaBloque(3,2,2);
                break;
            case 5:
                newCol();
                asignaBloque(0,1,1);
                asignaBloque(1,1,2);
                asignaBloque(3,1,3);
                asignaBloque(2,2,2);
                break;
            case 6:
                newCol();
                asignaBloque(0,1,1);
                asignaBloque(1,1,2);
                asignaBloque(2,1,3);
                asignaBloque(3,0,3);
                break;
        }
    }
    
    
    /**
     * The game thread starts before the window is shown; run registers the key listener and calls
     * reset itself.
     */
    public static void main(String[] args){
        Main w = new Main();
        Thread t = new Thread(w);
        t.start();
        w.setVisible(true);
    }
    private void pause(int time){
        // A failed sleep is only printed, and the caller carries on at once.
        try{Thread.sleep(time);}
        catch(Exception e){print("Error when trying to sleep: "+e);}
    }
    private static <T> void print(T texto){System.out.println(texto);}
    public Main(){
        super("Alcagen");
        setSize(FRAME_WIDTH,FRAME_HEIGHT);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setBackground(Color.black);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        SamplePanel p = new SamplePanel();
        contentPane.add(p, BorderLayout.CENTER);
    }
    
    /**
     * Returns true when the piece shifted by (x,y) pixels would cover only free, in-range cells.
     * An index outside the grid throws and yields false, which stops the piece at the walls and
     * floor. For example, with posForma[0] at 0 and a block at offset 0, x of -20 gives column -1
     * and false.
     */
    public boolean colicion(int[][] forma, int x, int y){
        try{
            for(int i=0 ; i<4 ; i++){
                if(check(forma[i][0]+x, forma[i][1]+y)) return false;
            }
            return true;
        }catch(Exception ie){return false;}
    }
    public boolean check(int x, int y){
        // Both divisions truncate, so while x sits halfway at 150 the column used is 150/20 = 7. A
        // cell counts as filled when its red component is at least 100.
        return tablero[x/20+posForma[0]/20][y/20+posForma[1]/20][0]>=100;
    }
    
    /**
     * Turns the piece a quarter turn clockwise inside its 4-by-4 box: block (c,r) in grid units
     * goes to (3-r, c). A vertical bar in column 1 therefore becomes a horizontal bar in row 1.
     */
    public void rotate(){
        int tmp[][] = new int[4][2];
        boolean valid = true;
        for(int i=0 ; i<4 ; i++){
            
            if(forma[i][0] == 0*20 && forma[i][1] == 0*20){tmp[i][0] = 3*20; tmp[i][1]=0*20;}//1.1 
            else if(forma[i][0] == 0*20 && forma[i][1] == 1*20){tmp[i][0] = 2*20; tmp[i][1]=0*20;}//1.2
            else if(forma[i][0] == 0*20 && forma[i][1] == 2*20){tmp[i][0] = 1*20; tmp[i][1]=0*20;}//1.3
            else if(forma[i][0] == 0*20 && forma[i][1] == 3*20){tmp[i][0] = 0*20; tmp[i][1]=0*20;}//1.4
            
            else if(forma[i][0] == 1*20 && forma[i][1] == 0*20){tmp[i][0] = 3*20; tmp[i][1]=1*20;}//2.1 
            else if(forma[i][0] == 1*20 && forma[i][1] == 1*20){tmp[i][0] = 2*20; tmp[i][1]=1*20;}//2.2
            else if(forma[i][0] == 1*20 && forma[i][1] == 2*20){tmp[i][0] = 1*20; tmp[i][1]=1*20;}//2.3
            else if(forma[i][0] == 1*20 && forma[i][1] == 3*20){tmp[i][0] = 0*20; tmp[i][1]=1*20;}//2.4
            
            else if(forma[i][0] == 2*20 && forma[i][1] == 0*20){tmp[i][0] = 3*20; tmp[i][1]=2*20;}//3.1 
            else if(forma[i][0] == 2*20 && forma[i][1] == 1*20){tmp[i][0] = 2*20; tmp[i][1]=2*20;}//3.2
            else if(forma[i][0] == 2*20 && forma[i][1] == 2*20){tmp[i][0] = 1*20; tmp[i][1]=2*20;}//3.3
            else if(forma[i][0] == 2*20 && forma[i][1] == 3*20){tmp[i][0] = 0*20; tmp[i][1]=2*20;}//3.4
            
            else if(forma[i][0] == 3*20 && forma[i][1] == 0*20){tmp[i][0] = 3*20; tmp[i][1]=3*20;}//4.1 
            else if(forma[i][0] == 3*20 && forma[i][1] == 1*20){tmp[i][0] = 2*20; tmp[i][1]=3*20;}//4.2
            else if(forma[i][0] == 3*20 && forma[i][1] == 2*20){tmp[i][0] = 1*20; tmp[i][1]=3*20;}//4.3
            else if(forma[i][0] == 3*20 && forma[i][1] == 3*20){tmp[i][0] = 0*20; tmp[i][1]=3*20;}//4.4
            
            // Any target cell that is filled or outside the grid cancels the whole rotation.
            try{if(check(tmp[i][0], tmp[i][1])) valid=false;}catch(Exception ie){valid = false;}
        }
        // Only a fully valid result replaces forma, so the piece is never left half rotated.
        if(valid)forma=tmp;
    }
    
    /**
     * Refills every cell with empty background colour, zeroes the score, restarts the clock and
     * spawns a new piece.
     */
    public void reset(){
        for(int i=0 ; i<tablero.length ; i++){
            for(int e=0 ; e<tablero[i].length ; e++){
                tablero[i][e][0]=rand.nextInt(80)+1;
                tablero[i][e][1]=rand.nextInt(80)+1;
                tablero[i][e][2]=rand.nextInt(80)+1;
            }
            ultima[i]=0;
        }
        pts = 0;
        sttime = System.nanoTime();
        avansa();
    }
    
    
    public void run(){
        HandlerClass handler = new HandlerClass(this);
        addKeyListener(handler);
        
        boolean pres=false;
        int key=0;
        reset();
        
        while(true){
            // Shares the lock with paint, so a frame never shows a half-moved or half-saved piece.
            synchronized(this){
                // Moves 10 px per 40-ms tick after checking a full cell ahead, so one column takes
                // two ticks.
                if(handler.btns[KeyEvent.VK_RIGHT] && colicion(forma,20,0)){posForma[0]+=10; key=2;}
                else if(posForma[0]%20!=0 && key==2 && !handler.btns[KeyEvent.VK_LEFT]) posForma[0]+=10;
                if(handler.btns[KeyEvent.VK_LEFT] && colicion(forma,-20,0)){posForma[0]-=10; key=1;}
                else if(posForma[0]%20!=0 && key==1 && !handler.btns[KeyEvent.VK_RIGHT]) posForma[0]-=10;
                // pres makes rotation once per press; the flag clears only when up is released.
                if(handler.btns[KeyEvent.VK_UP] && !pres){rotate(); pres=true;}
                else pres = handler.btns[KeyEvent.VK_UP];
                // Down is ignored while pres is set. Otherwise it drops one full row per tick, or
                // locks the piece and spawns the next one when the row below is blocked.
                if(handler.btns[KeyEvent.VK_DOWN] && !pres){
                    if(colicion(forma,0,20)){posForma[1]+=20;}else{save(); avansa();}
                }
                else if((posForma[1]+4)%20==0){
                    if(colicion(forma,0,20)){posForma[1]+=4;}else{save(); avansa();}
                }
                else posForma[1]+=4;
            }
         
            
            // Sets the game speed at about 25 updates a second.
            pause(40);
        }
    }
    double dist(double x0, double x1, double y0, double y1){
        return Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
    }
    private class SamplePanel extends JPanel{
        public SamplePanel(){}
        public void update(Graphics g){
            paint(g);
        }
        /**
         * Draws the border, every grid cell and the falling piece, with a 20-px margin around the
         * field.
         */
        public void esenario(Graphics g){
                //principal
                    //bordes
                g.setColor(new Color(200,200,200));
                g.fillRect(20-4,20-4,4,608);
                g.fillRect(320,20-4,4,608);
                g.fillRect(20,20-4,300,4);
                g.fillRect(20,20+600,300,4);
                
                    //fondo
                g.setColor(new Color(0,0,0));
                g.fillRect(20,0,300,16);
                
                
                //figuras
                    //fondo
                for(int i=0 ; i<tablero.length; i++){
                    for(int e=0 ; e<tablero[i].length; e++){
                        // All-zero cells are skipped; after reset no cell is zero, because
                        // components start at 1.
                        if(tablero[i][e][0] == 0 && tablero[i][e][1] == 0 && tablero[i][e][2] == 0){
                            
                        }
                        else{
                            // Alpha 50 keeps grid cells faint, so empty cells show as dim random
                            // noise.
                            g.setColor(new Color(tablero[i][e][0],tablero[i][e][1],tablero[i][e][2],50));
                            g.fillRect(i*20+20,e*20+20,20,20);
                        }
                    }
                }
                
                    //figuras mobiles
                for(int i=0 ; i<4 ; i++){
                    //sombra
                    g.setColor(new Color(col[0],col[1],col[2],100));
                    // A 24-px square at alpha 100, offset by 2 px, gives the piece a soft outline
                    // behind the solid 20-px block.
                    g.fillRect( 18+forma[i][0]+posForma[0], forma[i][1]+posForma[1]-2, 24,24);
                    //figura
                    g.setColor(new Color(col[0],col[1],col[2]));
                    g.fillRect( 20+forma[i][0]+posForma[0], forma[i][1]+posForma[1], 20,20);
                }
        }
        public void extra(Graphics g){
                g.setColor(Color.black);
                // Old text is erased by overdrawing in black: this rectangle covers the previous
                // score, and the black draw of lastnumb covers the previous time.
                g.fillRect(400-2, 190, 50, 15);
                g.drawString(lastnumb, 400, 400);
                
                g.setColor(Color.white);
                g.drawString("SCORE", 400, 180);
                g.drawString((pts+""), 400, 200);
                //tiempo played
                g.drawString("Time", 400, 380);
                // Elapsed milliseconds since sttime; for example, 3,723,045 ms formats as
                // 01:02:03:045.
                time =  (System.nanoTime() - sttime) / 1000000;
                milsec = (time%1000)+"";
                // Pads milliseconds to three digits, so 7 becomes 007 and 45 becomes 045.
                if(time%1000<100) milsec = "0"+milsec;
                if(time%1000<10) milsec = "0"+milsec;
                
                sec = ((time/1000)%60) + "";
                if((time/1000)%60<10) sec = "0"+sec;
                
                min = ((time/60000)%60) + "";
                if((time/60000)%60<10) min = "0"+min;
                
                // Hours are taken modulo 60, so the display wraps after 60 hours.
                hour = ((time/60000/60)%60) + "";
                if((time/60000/60)%60<10) hour = "0"+hour;
                
                g.setColor(Color.WHITE);
                g.drawString(hour+":"+min+":"+sec+":"+milsec, 400, 400);
                lastnumb = hour+":"+min+":"+sec+":"+milsec;
                //bordes temporizador
                g.setColor(new Color(200,200,200));
                g.fillRect(380, 160, 4, 50);
                g.fillRect(460, 160, 4, 50);
                g.fillRect(380, 160, 80, 4);
                g.fillRect(380, 210, 80+4, 4);
                
                
        }
        /**
         * Draws under the game lock, then sleeps 40 ms and requests another repaint. Drawing
         * therefore keeps itself going at about 25 frames a second on the thread that calls paint.
         */
        public void paint(Graphics g){
            synchronized(Main.this){
                esenario(g);
                extra(g);
            }
            
            pause(40);
            repaint();
        }
    }
}
