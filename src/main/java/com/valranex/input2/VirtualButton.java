/*
 * Draws one on-screen button as one of two OpenGL ES 1.1 textures, normal or pressed, and answers
 * hit tests against its laid-out rectangle. loadBitmaps decodes both images and stretches them to
 * power-of-two sizes. setScreenSize passes the image's natural size and the surface size to a
 * ButtonLayout. uploadTextures turns the kept bitmaps into GL textures, and draw picks one by the
 * pressed flag. The controller writes pressed, visible, alpha and the auto-repeat fields directly,
 * and every GL call needs the GL context current on the calling thread.
 */
package com.valranex.input2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;

public class VirtualButton {
	private Context context;
    private final int index;
    protected ButtonLayout buttonLayout;
    private int viewHeight;
    private final int stateCount;
    protected int buttonMask;
    protected boolean autoRepeat;
    protected int repeatRate;
    /**
     * One counter per port, indexed 0 and 1; -1 means the button is not held on that port,
     * otherwise it counts the controller's output reads since the last toggle.
     */
    protected int repeatCounter[];
    private Bitmap[] bitmaps;
    private int[] resIds;
    /**
     * GL texture names per state, index 0 normal and 1 pressed; 0 means no texture, and draw skips
     * the button then.
     */
    private int[] textureIds;
    /**
     * Natural pixel size of the normal image, taken before scaling; it stays null when no images
     * were loaded.
     */
    private Rect bounds;
    protected boolean visible;
    protected boolean pressed;
    protected float alpha;

    public VirtualButton(Context context, int keyCode, int buttonMask, int resId0, int resId1) {
        this.index = 0;
        this.stateCount = 1; // only pressed or not pressed
        this.context = context;
        this.buttonMask = buttonMask;
        this.bitmaps = new Bitmap[stateCount+1];
        this.resIds = new int[stateCount+1];
        this.textureIds = new int[stateCount+1];
        this.resIds[0] = resId0;
        this.resIds[1] = resId1;
        this.visible = false;
        this.autoRepeat = false;
        this.repeatRate = 1;
        this.repeatCounter = new int[]{-1, -1};
        this.alpha = 1.0f;

        this.viewHeight = 0;
        this.bounds = null;

        this.buttonLayout = new ButtonLayout(this.context, keyCode);
    }

	/**
	 * Smallest power of two that is at least v, never below 2: 100 gives 128, 128 stays 128, and 0
	 * or 1 give 2.
	 */
	private int nextPowerOfTwo (int v) {
        int r = 2;
        while (v > r) {
            r *= 2;
        }

        return r;
    }
    
    public void loadBitmaps() {
    	Resources r;
    	BitmapFactory.Options options;
    	
        this.pressed = false;

        // A zero resource id skips loading entirely, leaving bounds null; setScreenSize then lays
        // nothing out and draw bails out.
        if ((this.resIds[0] != 0) && (this.resIds[1] != 0)) {
            options = new BitmapFactory.Options();
            options.inScaled = false;

            r  = this.context.getResources();

            Bitmap normal = BitmapFactory.decodeResource(r, this.resIds[0], options);
            bounds = new Rect(0, 0, normal.getWidth(), normal.getHeight());
            
            // Each side is rounded up separately, so 90x60 becomes 128x64; createScaledBitmap
            // stretches rather than pads, while bounds keeps 90x60. The pressed image below is
            // stretched to these same sizes, so both states share one width and height.
            int width = nextPowerOfTwo(normal.getWidth());
            int height = nextPowerOfTwo(normal.getHeight());
            this.bitmaps[0] = Bitmap.createScaledBitmap(normal, width, height, true);
            // An image already at that size comes back as itself and is kept.
            if (this.bitmaps[0] != normal) {
                normal.recycle();
            }

            this.onBitmapReady(this.bitmaps[0]);
            
            Bitmap pressed = BitmapFactory.decodeResource(r, this.resIds[1], options);
            this.bitmaps[1] = Bitmap.createScaledBitmap(pressed, width, height, true);
            if (this.bitmaps[1] != pressed) {
                pressed.recycle();
            }

            onBitmapReady(this.bitmaps[1]);
        }
    }

    private void onBitmapReady(Bitmap bitmap) {
    	
    }
    
    public void setScreenSize(int width, int height) {
        this.viewHeight = height;
        if (bounds != null) {
            buttonLayout.setSize(bounds.width(), bounds.height(), width, height);
        }
    }

    private int createTexture(Bitmap bitmap) {
    	int[] textures = new int[1];
    	
        GLES11.glGenTextures(1, textures, 0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0,  bitmap, 0);
        // The crop starts at the bottom row with a negative height, so glDrawTexiOES samples the
        // texture flipped vertically, matching Android's top-down bitmap rows to GL's bottom-up
        // screen space.
        int[] cropRect = {
        		0,
        		bitmap.getHeight(),
        		bitmap.getWidth(),
        		-bitmap.getHeight()
        };
        GLES11.glTexParameteriv(GLES11.GL_TEXTURE_2D,
        		GLES11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
        		GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
        		GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
        		GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
        		GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV,
        		GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE);

        return textures[0];
    }
    
    /**
     * Bitmaps stay in memory after upload, so this can run again to rebuild textures after
     * deleteTextures.
     */
    public void uploadTextures() {
    	for (int i = 0; i <= stateCount; i++) {
            if (bitmaps[i] != null) {
                textureIds[i] = createTexture(bitmaps[i]);
            }
        }
    }

    public boolean containsPoint(int x, int y) {
        return buttonLayout.bounds != null && buttonLayout.bounds.contains(x, y);
    }
    
    /**
     * Resetting each id to 0 makes draw skip the button until uploadTextures runs again.
     */
    public void deleteTextures() {
    	for (int i = 0; i <= this.stateCount; i++) {
            if (textureIds[i] != 0) {
                GLES11.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                textureIds[i] = 0;
            }
        }
    }

    public void draw() {
    	// viewHeight comes from setScreenSize, so that call must come before draw for the y flip
    	// below to land right.
    	if ((buttonLayout.bounds == null) || buttonLayout.bounds.isEmpty() || !this.visible) return;
	    
    	int id = 0;
	    if (this.pressed) {
	        id = textureIds[1];
	    } else {
	    	id = textureIds[0];
	    }
	    
	    if (id != 0) {
	        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, id);
	        // glDrawTexiOES measures y from the bottom of the surface, so the layout's top-based y
	        // is flipped: with viewHeight 480, top 400 and height 64 the button is drawn at y 16.
	        GLES11Ext.glDrawTexiOES(buttonLayout.bounds.left,
	        		this.viewHeight - buttonLayout.bounds.top - buttonLayout.bounds.height(),
	        		0, buttonLayout.bounds.width(), buttonLayout.bounds.height());
	    }
    }
}
