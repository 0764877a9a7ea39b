/*
 * Tests the game window through its public fields and methods: start state, keyboard control on a
 * live game thread, landing, row clearing, top-out and blocked moves. The helpers convert piece
 * offsets and position from pixels into grid cells, 20 pixels per cell, and fake key events
 * against the window. Every test except the threaded one calls reset first, so it starts from a
 * fresh board and piece.
 */
package tetris;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

public class MainTest{
    Main m = new Main();
    
    /**
     * Checks that every colour channel of every board cell lies between 1 and 80.
     */
    void assertDim(){
        for(int[][] column : m.tablero)
            for(int[] cell : column)
                for(int c : cell) assertTrue(c >= 1 && c <= 80);
    }
    /**
     * Cell offset plus piece position, each divided by 20; for example, an offset of 40 at
     * position 140 gives 2 + 7 = 9.
     */
    int row(int i){return m.forma[i][1]/20+m.posForma[1]/20;}
    int column(int i){return m.forma[i][0]/20+m.posForma[0]/20;}
    void drop(){
        while(m.colicion(m.forma,0,20)) m.posForma[1]+=20;
    }
    void key(KeyListener l, int code, boolean pressed){
        KeyEvent e = new KeyEvent(m, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        if(pressed) l.keyPressed(e); else l.keyReleased(e);
    }
    void hold(KeyListener l, int code, int millis) throws Exception{
        key(l, code, true);
        Thread.sleep(millis);
        key(l, code, false);
    }
    void waitFor(BooleanSupplier done) throws Exception{
        // Polls for at most 100 rounds of 20 ms, about two seconds, then fails if the condition
        // still does not hold.
        for(int i=0 ; i<100 && !done.getAsBoolean() ; i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }
    
    @Test
    public void startShowsBoardPieceScoreAndTime(){
        m.reset();
        assertEquals("Alcagen", m.getTitle());
        assertEquals(500, m.getWidth());
        assertEquals(700, m.getHeight());
        assertDim();
        assertArrayEquals(new int[]{140,0}, m.posForma);
        BufferedImage img = new BufferedImage(Main.FRAME_WIDTH, Main.FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        m.getContentPane().getComponent(0).paint(img.getGraphics());
        assertEquals(0xC8C8C8, img.getRGB(17, 300) & 0xFFFFFF);
        assertEquals(0, m.pts);
        assertTrue(m.lastnumb.matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d"), m.lastnumb);
    }
    
    @Test
    public void keysMoveRotateAndDropThePiece() throws Exception{
        // A fixed seed makes the shapes and colours the same on every run.
        Main.rand = new Random(1);
        Thread t = new Thread(m);
        // A daemon thread does not keep the test JVM alive after the test ends.
        t.setDaemon(true);
        t.start();
        waitFor(() -> m.getKeyListeners().length == 1);
        KeyListener l = m.getKeyListeners()[0];
        waitFor(() -> m.posForma[1] > 0);
        
        int[][] forma = m.forma;
        // Space and VK_BEGIN must neither move nor rotate the piece.
        hold(l, KeyEvent.VK_SPACE, 100);
        hold(l, KeyEvent.VK_BEGIN, 100);
        assertEquals(140, m.posForma[0]);
        assertSame(forma, m.forma);
        
        hold(l, KeyEvent.VK_UP, 100);
        assertNotSame(forma, m.forma);
        
        hold(l, KeyEvent.VK_RIGHT, 60);
        waitFor(() -> m.posForma[0] > 140 && m.posForma[0]%20 == 0);
        // Holding left for 1.5 s is long enough to reach the wall, so the leftmost cell is in
        // column 0.
        hold(l, KeyEvent.VK_LEFT, 1500);
        waitFor(() -> m.posForma[0]%20 == 0);
        int left = 15;
        for(int i=0 ; i<4 ; i++) left = Math.min(left, column(i));
        assertEquals(0, left);
        
        int y = m.posForma[1];
        hold(l, KeyEvent.VK_DOWN, 200);
        // 200 ms of held down must move the piece at least three rows, which is 60 pixels.
        assertTrue(m.posForma[1] - y >= 60, y+" -> "+m.posForma[1]);
    }
    
    @Test
    public void landedPieceIsSavedInItsColourAndANewOneStarts(){
        m.reset();
        drop();
        int[] col = m.col.clone();
        int[][] cells = new int[4][2];
        for(int i=0 ; i<4 ; i++) cells[i] = new int[]{column(i), row(i)};
        m.save();
        m.avansa();
        // On an empty board the piece lands with its lowest cell in row 29.
        assertEquals(29, Math.max(Math.max(cells[0][1], cells[1][1]), Math.max(cells[2][1], cells[3][1])));
        for(int[] c : cells) assertArrayEquals(col, m.tablero[c[0]][c[1]]);
        assertArrayEquals(new int[]{140,0}, m.posForma);
        for(int c : m.col) assertTrue(c >= 100 && c < 250);
    }
    
    @Test
    public void fullRowsAreClearedAndScored(){
        m.reset();
        drop();
        for(int i=0 ; i<15 ; i++)
            for(int e=28 ; e<30 ; e++) m.tablero[i][e] = new int[]{250,250,250};
        // The piece's own cells hold the non-zero colour 1, so rows 28 and 29 count as full.
        for(int i=0 ; i<4 ; i++) m.tablero[column(i)][row(i)] = new int[]{1,1,1};
        m.tablero[3][20] = new int[]{222,222,222};
        m.save();
        // Clearing two full rows of 15 cells is expected to score (15 + 3·2)·2 = 42.
        assertEquals((15+3*2)*2, m.pts);
        assertArrayEquals(new int[]{222,222,222}, m.tablero[3][22]);
        for(int i=0 ; i<15 ; i++) assertNotEquals(250, m.tablero[i][29][0]);
    }
    
    @Test
    public void pieceSettlingInTheTopRowsResetsTheBoard(){
        m.reset();
        // This block is there so that assertDim fails unless the reset clears the board.
        m.tablero[3][20] = new int[]{222,222,222};
        m.save();
        assertDim();
        assertArrayEquals(new int[]{140,0}, m.posForma);
    }
    
    @Test
    public void movesAndRotationsIntoWallsOrBlocksAreRefused(){
        m.reset();
        // The shape is built cell by cell with asignaBloque so that the test controls its layout.
        for(int i=0 ; i<4 ; i++) m.asignaBloque(i,1,i);
        int[][] forma = m.forma;
        m.posForma[0] = -20;
        assertFalse(m.colicion(m.forma,-20,0));
        m.rotate();
        assertSame(forma, m.forma);
        
        // A channel value of 200 marks that cell as occupied.
        m.tablero[1][2][0] = 200;
        assertFalse(m.colicion(m.forma,20,0));
        m.posForma[0] = 140;
        m.tablero[10][1][0] = 200;
        m.rotate();
        assertSame(forma, m.forma);
    }
}
