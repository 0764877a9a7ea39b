/*
 * Records which keys are held: key press and release events set or clear a per-key-code flag in a
 * public array that other code can poll.
 */
package tetris;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class HandlerClass extends KeyAdapter{
    public boolean[] btns = new boolean[256];
    
    public HandlerClass(Main main){}
    
    public void keyPressed(KeyEvent e){
        set(e.getKeyCode(), true);
    }
    public void keyReleased(KeyEvent e){
        set(e.getKeyCode(), false);
    }
    private void set(int key, boolean pressed){
        // Key codes of 256 or more are ignored instead of indexing past the array.
        if(key < btns.length) btns[key] = pressed;
    }
}
