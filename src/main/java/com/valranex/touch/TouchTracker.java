/*
 * Keeps the state of up to six touch points from Android MotionEvents in a fixed array of
 * TouchPointer slots that other code reads directly. onTouchEvent decodes each event and calls
 * pressPointer, movePointer or releasePointer, which find slots by pointer id. The constructor
 * checks once whether the device reports multitouch; without it every event is recorded under id
 * 0.
 */
package com.valranex.touch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MotionEvent;

public class TouchTracker {
    private final String tag = TouchTracker.class.getSimpleName();
    private final boolean multitouch;
    /**
     * Slots are reused rather than cleared: a released slot keeps its id and last position.
     */
    public TouchPointer[] pointers = new TouchPointer[6];

    public TouchTracker(Context context) {
        multitouch = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        if(multitouch){
            Log.d(tag, "has multitouch");
        }
        for(int i=0;i<pointers.length;i++) {
            pointers[i] = new TouchPointer();
        }
    }

    /**
     * Only the first slot with the id is released; an unknown id changes nothing.
     */
    private void releasePointer(int ident) {
        for(TouchPointer ptr:pointers){
            if(ptr.id == ident){
                ptr.pressed = false;
                break;
            }
        }
    }

    /**
     * A slot that already holds this id is reused and its press point reset; otherwise the first
     * slot not pressed is claimed. With all six pressed, the new touch is dropped.
     */
    private void pressPointer(int ident,int x,int y) {
        for(TouchPointer ptr:pointers){
            if(ptr.id == ident){
                ptr.x=x;
                ptr.y=y;
                ptr.pressed = true;
                ptr.pressX=x;
                ptr.pressY=y;
                return;
            }
        }
        for(TouchPointer ptr:pointers){
            if(!ptr.pressed){
                ptr.id = ident;
                ptr.x=x;
                ptr.y=y;
                ptr.pressed = true;
                return;
            }
        }
    }

    /**
     * Matches by id alone, so a released slot that still holds the id also gets the new position.
     */
    private void movePointer(int ident,int x, int y) {
        for(TouchPointer ptr:pointers){
            if(ptr.id == ident){
                ptr.x=x;
                ptr.y=y;
                break;
            }
        }
    }

    public synchronized void onTouchEvent(MotionEvent e) {
        int maskedAction = e.getAction() & MotionEvent.ACTION_MASK;

        if(multitouch) {
            // For example action 0x0105 gives masked action 5 (ACTION_POINTER_DOWN) and index
            // (0x0100 >> 8) = 1, the pointer that went down.
            int actionIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int ident = e.getPointerId(actionIndex);

            switch (maskedAction){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pressPointer(ident,(int)e.getX(actionIndex),(int)e.getY(actionIndex));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    releasePointer(ident);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Move events carry every active pointer, so each one is updated, not only the
                    // one at actionIndex.
                    int count = e.getPointerCount();
                    for (int i = 0; i < count; i++) {
                        ident = e.getPointerId(i);
                        movePointer(ident,(int)e.getX(i),(int)e.getY(i));
                    }
                    break;
            }
        }
        else{
            int x = (int)e.getX();
            int y = (int)e.getY();
            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pressPointer(0,x,y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    releasePointer(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePointer(0,x,y);
                    break;
            }
        }
    }
}
