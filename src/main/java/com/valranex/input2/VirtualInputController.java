/*
 * Turns touches on the on-screen buttons and dpads into a per-port button bit mask and renders
 * those controls. The constructor builds the control set from constant string comparisons and
 * preferences, then loads every image. onTouchEvent feeds a TouchTracker, clears each bit the
 * controls own on the current port and recomputes them from the live pointers. getOutputState then
 * derives the reported mask, toggling A and B while their auto-repeat is on. pressButtons and
 * releaseButtons edit the same held mask from outside, and the texture and draw methods forward to
 * each control in list order.
 */
package com.valranex.input2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.valranex.touch.TouchPointer;
import com.valranex.touch.TouchTracker;
import com.matsuemulator.psx.R;

import java.util.ArrayList;

public class VirtualInputController {
	private final String tag = VirtualInputController.class.getSimpleName();
	private Context context;
	private int currentPort;
	private TouchTracker touchTracker;
	/**
	 * Bits currently held per port, indexed 0 and 1; any other port value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] pressedState;
	/**
	 * Mask last returned by getOutputState per port; it carries the A and B toggle state from one
	 * call to the next.
	 */
	private int[] outputState;
	private SharedPreferences prefs;

	private boolean autoHide;
	
	/**
	 * Time in ms of the last vibration; starting at 0 lets the first vibrate pass the rate limit.
	 */
	private long lastVibrateTime;
	
    /**
     * Raw lists holding VirtualButton and DpadOverlay objects; every loop casts each element back.
     */
    private ArrayList buttons;
    private ArrayList dpads;

	private int vibrateStrength;
	private Vibrator vibrator;

    private DpadOverlay dpadMain;
    private DpadOverlay dpadSecond;
    private VirtualButton buttonA;
    private VirtualButton buttonB;
    private VirtualButton buttonStart;
    private VirtualButton buttonSelect;
    private VirtualButton buttonX;
    private VirtualButton buttonY;
    private VirtualButton buttonL;
    private VirtualButton buttonR;
    private VirtualButton buttonC;
    private VirtualButton buttonZ;
    private VirtualButton buttonL2;
    private VirtualButton buttonR2;
    
    public VirtualInputController (Context context) {
    	this.context = context;
    	this.touchTracker = new TouchTracker(this.context);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		this.autoHide = false;
		
    	pressedState = new int[2];
    	outputState = new int[2];
    	for (int i = 0; i < 2; i++) {
    		pressedState[i] = 0;
    		outputState[i] = 0;
    	}
    	buttons = new ArrayList();
    	dpads = new ArrayList();

    	this.currentPort = 0;

        // Each button mask is a single bit (1, 2, 4, 8, 4096 and so on), so several held buttons
        // OR together into one int without overlap.
        this.buttonA = new VirtualButton(this.context, 0, 1, R.drawable.input_btn_a, R.drawable.input_btn_a_o);
        this.buttonB = new VirtualButton(this.context, 1, 2, R.drawable.input_btn_b, R.drawable.input_btn_b_o);
        this.buttonStart = new VirtualButton(this.context, 2, 4, R.drawable.input_btn_start, R.drawable.input_btn_start_o);

        this.dpadMain = new DpadOverlay(this.context, 16, new int[]{
        		R.drawable.input_btn_dpad,
        		R.drawable.input_btn_dpad_up_o,
        		R.drawable.input_btn_dpad_right_o,
        		R.drawable.input_btn_dpad_down_o,
        		R.drawable.input_btn_dpad_left_o,
        		R.drawable.input_btn_dpad_up_right_o,
        		R.drawable.input_btn_dpad_down_right_o,
        		R.drawable.input_btn_dpad_down_left_o,
        		R.drawable.input_btn_dpad_up_left_o
        });
        buttons.add(this.buttonA);
        buttons.add(this.buttonB);
        buttons.add(this.buttonStart);
        dpads.add(this.dpadMain);
        
        // second dpad or select button
        if ("PSX".equals("WSC")) { // add second dpad, if wonderswan game running
    		this.dpadSecond = new DpadOverlay(this.context, 17, new int[]{
            		R.drawable.input_btn_dpad,
            		R.drawable.input_btn_dpad_up_o,
            		R.drawable.input_btn_dpad_right_o,
            		R.drawable.input_btn_dpad_down_o,
            		R.drawable.input_btn_dpad_left_o,
            		R.drawable.input_btn_dpad_up_right_o,
            		R.drawable.input_btn_dpad_down_right_o,
            		R.drawable.input_btn_dpad_down_left_o,
            		R.drawable.input_btn_dpad_up_left_o
            });
            dpads.add(this.dpadSecond);
        } else { // add select button
	        this.buttonSelect = new VirtualButton(this.context, 3, 8, R.drawable.input_btn_select, R.drawable.input_btn_select_o);
	        buttons.add(this.buttonSelect);
        }
        
        // add X/Y buttons for PSX or SNES
        if ("PSX".equals("SNES") || "PSX".equals("PSX")) {
            this.buttonX = new VirtualButton(this.context, 12, 4096, R.drawable.input_btn_x, R.drawable.input_btn_x_o);
            this.buttonY = new VirtualButton(this.context, 13, 8192, R.drawable.input_btn_y, R.drawable.input_btn_y_o);
            buttons.add(this.buttonX);
            buttons.add(this.buttonY);
        }

        // add L/R buttons for PSX or GBA or SNES
        if ("PSX".equals("GBA") || "PSX".equals("SNES") || "PSX".equals("PSX")) {
            this.buttonL = new VirtualButton(this.context, 14, 16384, R.drawable.input_btn_l, R.drawable.input_btn_l_o);
            this.buttonR = new VirtualButton(this.context, 15, 32768, R.drawable.input_btn_r, R.drawable.input_btn_r_o);
            buttons.add(this.buttonL);
            buttons.add(this.buttonR);
        }
        
        // MD specific
        if ("PSX".equals("MD")) {
        	// add C button
        	this.buttonC = new VirtualButton(this.context, 24, 65536, R.drawable.input_btn_c, R.drawable.input_btn_c_o);
        	buttons.add(this.buttonC);

        	// add X,Y,Z buttons for MD if 6button-pad enabled 
        	if (prefs.getBoolean("checkbox_core_6button_pad", false)) {
        		this.buttonZ = new VirtualButton(this.context, 25, 131072, R.drawable.input_btn_z, R.drawable.input_btn_z_o);
                this.buttonX = new VirtualButton(this.context, 12, 4096, R.drawable.input_btn_x, R.drawable.input_btn_x_o);
                this.buttonY = new VirtualButton(this.context, 13, 8192, R.drawable.input_btn_y, R.drawable.input_btn_y_o);
                buttons.add(this.buttonX);
                buttons.add(this.buttonY);
                buttons.add(this.buttonZ);
        	}
        }
        
        // add L2/R2 buttons for PSX
        if ("PSX".equals("PSX")) {
            this.buttonL2 = new VirtualButton(this.context, 26, 262144, R.drawable.input_btn_l2, R.drawable.input_btn_l2_o);
            this.buttonR2 = new VirtualButton(this.context, 27, 524288, R.drawable.input_btn_r2, R.drawable.input_btn_r2_o);
            buttons.add(this.buttonL2);
            buttons.add(this.buttonR2);
        }

        
        // loadAlpha only reaches controls already in the lists, so these calls must follow all the
        // additions above.
        loadAutoHide();
        loadAlpha();
        loadVibration();
        
        // initialize buttons
        for (int i = 0; i < buttons.size(); i++) {
        	((VirtualButton) buttons.get(i)).loadBitmaps();
        	((VirtualButton) buttons.get(i)).visible = true;
        }
        for (int i = 0; i < dpads.size(); i++) {
        	((DpadOverlay) dpads.get(i)).loadBitmaps();
        	((DpadOverlay) dpads.get(i)).visible = true;
        }
    }
    
    /** Shows or hides all virtual controls, only when auto-hide is enabled */
    private void setAllVisible(boolean b) {
    	if(autoHide) {
	        for (int i = 0; i < buttons.size(); i++) {
	        	((VirtualButton) buttons.get(i)).visible = b;
	        }
	        for (int i = 0; i < dpads.size(); i++) {
	        	((DpadOverlay) dpads.get(i)).visible = b;
	        }
    	}
    }
    
	private void loadVibration() {
		String vibrateKey = prefs.getString("list_input_vibrate_key",
				context.getString(R.string.settings_input_vibrate_list_entries_off));

		this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		// The preference is a numeric string used as the vibration length in ms; a value that does
		// not parse throws NumberFormatException and stops construction.
		this.vibrateStrength = Integer.parseInt(vibrateKey);
	}

	private void loadAutoHide() {
		autoHide = prefs.getBoolean("checkbox_auto_hide_virtual_input_key", true);
	}

	private void loadAlpha() {
		// A stored 50 gives 0.5; the default 100 gives fully opaque 1.0.
		float alpha = prefs.getInt("pref_seek_bar_button_alpha_key", 100) / 100.0f;

        for (int i = 0; i < buttons.size(); i++) {
        	((VirtualButton) buttons.get(i)).alpha = alpha;
        }
        for (int i = 0; i < dpads.size(); i++) {
        	((DpadOverlay) dpads.get(i)).alpha = alpha;
        }
	}
    
    /**
     * Clears only bits owned by the controls on the current port, using the dpads' activeKeyBits
     * as they stand at that moment. Bits set by pressButtons that share those masks are dropped
     * too, unless updatePressed sets them again.
     */
    private void clearPressed() {
    	int port = this.currentPort;
    	
        for (int i = 0; i < buttons.size(); i++) {
            pressedState[port] &= ~((VirtualButton) buttons.get(i)).buttonMask;
        }
        
        for (int i = 0; i < dpads.size(); i++) {
            pressedState[port] &= ~((DpadOverlay) dpads.get(i)).activeKeyBits;
        }
    }

    /**
     * A button counts as touched when any tracked pointer is down inside its layout bounds.
     * Vibration fires only on the change from released to pressed, and b.pressed is written last
     * so that test sees the previous state and draw picks the matching texture.
     */
    private void updatePressed() {
    	int port = this.currentPort;
    	
        for (int i = 0; i < buttons.size(); i++) {
        	VirtualButton b = (VirtualButton) buttons.get(i);
            boolean touched = false;

            for (TouchPointer p : touchTracker.pointers) {
                if (b.containsPoint(p.x, p.y) && p.pressed) {
                    touched = true;
                    break;
                }
            }

            if (touched) {
                this.pressedState[port] |= b.buttonMask;
                if (!b.pressed) {
                	vibrate();
                }
            } else {
                this.pressedState[port] &= ~b.buttonMask;
            }
            b.pressed = touched;
        }

        for (int i = 0; i < dpads.size(); i++) {
        	DpadOverlay d = (DpadOverlay) dpads.get(i);
        	boolean touched = false;
            
            for (TouchPointer p : touchTracker.pointers) {
                if (d.handleTouch(p.x, p.y) && p.pressed) {
                    touched = true;
                    break;
                }
            }

            if (touched) {
                this.pressedState[port] |= d.activeKeyBits;
                // Unlike buttons, a dpad vibrates on every touch event while it reports a
                // direction above 0, leaving vibrate's rate limit to space the pulses.
                if (d.direction > 0) {
                	vibrate();
                }
            } else {
                this.pressedState[port] &= ~d.activeKeyBits;
            }
        }
    }

    private void vibrate() {
		if (this.vibrator == null) return;
	    if (this.vibrateStrength == 0) return;
	    // Rate limit of five times the pulse length: at strength 20 ms, calls within 100 ms of the
	    // last pulse do nothing.
	    if ((System.currentTimeMillis() - this.lastVibrateTime) < (vibrateStrength * 5)) return;
	    
	    this.vibrator.vibrate(this.vibrateStrength);
	    this.lastVibrateTime = System.currentTimeMillis();
    }
    
    public void uploadTextures () {
        for (int i = 0; i < buttons.size(); i++) {
            ((VirtualButton) buttons.get(i)).uploadTextures();
        }
        for (int i = 0; i < dpads.size(); i++) {
            ((DpadOverlay) dpads.get(i)).uploadTextures();
        }
    }

    /**
     * No range check here; only 0 and 1 fit the per-port arrays and repeat counters.
     */
    public void setPort(int port) {
    	this.currentPort = port;
    }

    public void setScreenSize (int width, int height) {
        for (int i = 0; i < buttons.size(); i++) {
            ((VirtualButton) buttons.get(i)).setScreenSize(width, height);
        }
        for (int i = 0; i < dpads.size(); i++) {
            ((DpadOverlay) dpads.get(i)).setSurfaceSize(width, height);
        }
    }

    /**
     * Ids 0 and 1 select A and B, the only buttons getOutputState treats as auto-repeat; other ids
     * are only logged.
     */
    public void setAutoRepeatOn (int id, boolean b) {
        switch (id) {
        case 0:
        	this.buttonA.autoRepeat = b;
            break;
        case 1:
        	this.buttonB.autoRepeat = b;
            break;
        default:
            Log.e(tag, "argument error in setAutoRepeatOn()");
            break;
        }
    }

	/**
	 * Always returns true, marking the event consumed. Showing the controls first brings them back
	 * after pressButtons hid them with auto-hide on.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		setAllVisible(true);
		this.touchTracker.onTouchEvent(event);
		this.clearPressed();
		this.updatePressed();
        return true;
    }

	public int getOutputState(int port) {
		// Bits outside A and B are copied straight from pressedState; the A and B bits keep their
		// previous output until the loop below decides them.
		int buttonMask = this.buttonA.buttonMask | this.buttonB.buttonMask;
		VirtualButton autoRepeatButtons[] = { this.buttonA, this.buttonB };
		
        this.outputState[port] &= buttonMask;
        this.outputState[port] |= this.pressedState[port] & ~buttonMask;

        for (VirtualButton b : autoRepeatButtons) {
            if (b.autoRepeat) {
                if ((this.pressedState[port] & b.buttonMask) > 0) {
                    // The output bit flips once every 30/repeatRate calls. At rate 1 the threshold
                    // is 29: the first held call sets the bit and leaves the counter at 1, and the
                    // 30th call flips the bit and restarts at 0. A rate of 0 throws
                    // ArithmeticException, and a rate above 30 gives -1, which the counter never
                    // reaches, so the bit stays set.
                    int threshold = 30 / b.repeatRate - 1;

                    if (b.repeatCounter[port] == -1) {
                    	this.outputState[port] |= b.buttonMask;
                        b.repeatCounter[port] = 0;
                    }

                    if (b.repeatCounter[port] == threshold) {
                        if ((this.outputState[port] & b.buttonMask) > 0) {
                        	this.outputState[port] &= ~b.buttonMask;
                        } else {
                        	this.outputState[port] |= b.buttonMask;
                        }
                        b.repeatCounter[port] = 0;
                    } else {
                    	b.repeatCounter[port]++;
                    }
                    
                } else {
                	// Releasing clears the output bit and resets the counter to -1, so the next
                	// press is reported on its first call.
                	this.outputState[port] &= ~b.buttonMask;
                    b.repeatCounter[port] = -1;
                }
                
            } else {
            	// Without auto-repeat the output bit simply mirrors the held bit.
            	this.outputState[port] &= ~b.buttonMask;
            	this.outputState[port] |= this.pressedState[port] & b.buttonMask;
                b.repeatCounter[port] = -1;
            }
        }

        return this.outputState[port];
    }

	/**
	 * Needs the GL context current; uploadTextures must run afterwards before anything draws
	 * again.
	 */
	public void releaseTextures() {
        for (int i = 0; i < buttons.size(); i++) {
            ((VirtualButton) buttons.get(i)).deleteTextures();
        }
        for (int i = 0; i < dpads.size(); i++) {
            ((DpadOverlay) dpads.get(i)).releaseTextures();
        }
    }

    public void draw() {
        for (int i = 0; i < buttons.size(); i++) {
            ((VirtualButton) buttons.get(i)).draw();
        }
        for (int i = 0; i < dpads.size(); i++) {
            ((DpadOverlay) dpads.get(i)).draw();
        }
    }

    /**
     * Only clears held bits; a finger still on a control sets its bit again on the next touch
     * event.
     */
    public void releaseButtons (int port, int buttonMask) {
    	this.pressedState[port] &= ~buttonMask;
    }

    public boolean isAutoRepeatOn (int id) {
        boolean state = false;
        
        switch (id) {
        case 0:
            state = this.buttonA.autoRepeat;
            break;
        case 1:
            state = this.buttonB.autoRepeat;
            break;
        default:
            Log.e(tag, "argument error in getAutoRepeatOnStatus()");
            break;
        }
        return state;
    }

    public int getPort() {
    	return this.currentPort;
    }
    
    /**
     * param becomes repeatRate, the divisor of 30 in getOutputState, so only values from 1 to 30
     * make the button toggle.
     */
    public void setAutoRepeatParam(int id, int param) {
        switch (id) {
        case 0:
            this.buttonA.repeatRate = param;
            break;
        case 1:
            this.buttonB.repeatRate = param;
            break;
        default:
            Log.e(tag, "argument error in setAutoRepeatParam()");
            break;
        }
    }

	/**
	 * Bits OR in without touching the repeat counters; the next touch event clears any that share
	 * a control's mask on the current port.
	 */
	public void pressButtons(int port, int buttonMask) {
		this.pressedState[port] |= buttonMask;
		
		// hide the virtual controls (when auto-hide is enabled)
		setAllVisible(false);
	}

}
