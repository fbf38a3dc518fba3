package com.valranex.touch;

public class TouchPointer {
    public int x;// current x position
    public int y;// current y position
    public int pressX;// x position when pressed
    public int pressY;// y position when pressed
    /**
     * -1 means the slot has never been assigned. Real pointer ids are 0 or greater.
     */
    int id = -1;// id
    public boolean pressed = false;// when true, pointer is down
}
