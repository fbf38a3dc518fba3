/*
 * Runs an on-screen directional pad drawn with OpenGL ES 1.1: it turns a touch point into a
 * direction and a key bit mask, and draws the image for that direction. The expected order starts
 * with loadBitmaps, which decodes the images and measures the pad's cross on the first one.
 * setSurfaceSize then positions the pad through ButtonLayout and sizes the diagonal zones, and
 * uploadTextures builds GL textures. After that, handleTouch and draw run per event and per frame.
 * The direction field, set by handleTouch, chooses both the key bits and the drawn texture.
 */
package com.valranex.input2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

public class DpadOverlay {

	/**
	 * Direction indices into resourceIds, textureIds and keyBitsByDirection; 0 means no direction,
	 * so draw needs at least nine image ids.
	 */
	private final int centerIndex = 0;
	private final int upIndex = 1;
	private final int rightIndex = 2;
	private final int downIndex = 3;
	private final int leftIndex = 4;
	private final int upRightIndex = 5;
	private final int downRightIndex = 6;
	private final int downLeftIndex = 7;
	private final int upLeftIndex = 8;

	private Context context;
	protected ButtonLayout buttonLayout;

	protected int direction;
	private String slantingMode;
	private int[] resourceIds;
	private Bitmap[] scaledBitmaps;
	private int[] textureIds;
	/**
	 * Key bits per direction index; each diagonal is the sum of its two straight neighbours, e.g.
	 * up-right 144 = 16 + 128.
	 */
	private int[] keyBitsByDirection;

	/**
	 * First and last non-black columns along row 30, and rows along column 30, of the first image
	 * in unscaled pixels; they bound the arms of the cross.
	 */
	private int pixelLeft;
	private int pixelRight;
	private int pixelTop;
	private int pixelBottom;

	private int slantWidth;
	private int slantHeight;
	private Rect imageRect;
	private int surfaceHeight;
	protected int activeKeyBits;
	protected boolean visible;
	protected float scale;
	protected float alpha;

	public DpadOverlay(Context context, int keyCode, int[] resIds) {
		this.context = context;
		this.activeKeyBits = 0;
		this.scaledBitmaps = new Bitmap[resIds.length];
		this.resourceIds = new int[resIds.length];
		this.textureIds = new int[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			this.resourceIds[i] = resIds[i];
		}
		// Only 16 gets the first table; any other code, 17 included, gets the second.
		if (keyCode == 16) {
			this.keyBitsByDirection = new int[] { 0, 16, 128, 32, 64, 144, 160,
					96, 80 };
		} else {
			this.keyBitsByDirection = new int[] { 0, 256, 512, 1024, 2048, 768,
					1536, 3072, 2304 };
		}
		this.visible = false;
		this.scale = 1.0f;

		this.surfaceHeight = 0;
		this.imageRect = null;
		this.slantingMode = "normal";
		this.slantWidth = 0;
		this.slantHeight = 0;

		buttonLayout = new ButtonLayout(context, keyCode);
	}

	/**
	 * Smallest power of two not below i, never less than 2: 100 gives 128, 128 stays 128 and 1
	 * gives 2.
	 */
	private int nextPowerOfTwo(int i) {
		int n = 2;
		while (i > n) {
			n *= 2;
		}
		return n;
	}

	// no-op hook called after each bitmap is scaled
	private void onBitmapScaled(Bitmap b) {
	}

	/**
	 * Needs a current GL context. The crop rectangle starts at the bottom row with a negative
	 * height, which flips the image vertically for glDrawTexiOES.
	 */
	private int createTexture(Bitmap b) {
		int[] textures = new int[1];
		GLES11.glGenTextures(1, textures, 0);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, b, 0);
		GLES11.glTexParameteriv(GLES11.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES,
				new int[] { 0, b.getHeight(), b.getWidth(), -b.getHeight() }, 0);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER,
				GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER,
				GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S,
				GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T,
				GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE);
		return textures[0];
	}

	public void loadBitmaps() {
		this.direction = 0;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.slantingMode = preferences.getString(
				"list_input_slanting_key", "normal");

		// If any resource id is 0, nothing is loaded and imageRect stays null. setSurfaceSize then
		// lays nothing out, uploadTextures creates nothing, and draw bails out.
		for (int i = 0; i < resourceIds.length; i++) {
			if (resourceIds[i] == 0) {
				return;
			}
		}

		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), resourceIds[0],
				options);
		// imageRect keeps the unpadded size; it is the base size given to ButtonLayout and the
		// reference for touch geometry.
		this.imageRect = new Rect(0, 0, b.getWidth(), b.getHeight());

		// extent of the non-black pixels along row 30 and column 30
		this.pixelLeft = 0;
		this.pixelRight = 0;
		this.pixelTop = 0;
		this.pixelBottom = 0;
		for (int i = 0; i < this.imageRect.width(); i++) {
			// The mask ignores alpha, so only the RGB value decides whether a pixel counts.
			if ((b.getPixel(i, 30) & 0x00ffffff) != 0 && this.pixelLeft == 0) {
				this.pixelLeft = i;
			}
			if ((b.getPixel(i, 30) & 0x00ffffff) != 0) {
				this.pixelRight = i;
			}
		}
		for (int i = 0; i < this.imageRect.height(); i++) {
			if ((b.getPixel(30, i) & 0x00ffffff) != 0 && this.pixelTop == 0) {
				this.pixelTop = i;
			}
			if ((b.getPixel(30, i) & 0x00ffffff) != 0) {
				this.pixelBottom = i;
			}
		}

		// A 150 by 150 image becomes 256 by 256; drawing into the bounds shrinks it back.
		int scaledWidth = nextPowerOfTwo(b.getWidth());
		int scaledHeight = nextPowerOfTwo(b.getHeight());
		scaledBitmaps[0] = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight,
				true);
		// An image already at that size comes back as itself and is kept.
		if (scaledBitmaps[0] != b) {
			b.recycle();
		}
		this.onBitmapScaled(scaledBitmaps[0]);

		// Later images are stretched to the first image's padded size, whatever their own size is.
		for (int i = 1; i < resourceIds.length; i++) {
			Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(),
					resourceIds[i], options);
			scaledBitmaps[i] = Bitmap.createScaledBitmap(tempBitmap, scaledWidth,
					scaledHeight, true);
			if (scaledBitmaps[i] != tempBitmap) {
				tempBitmap.recycle();
			}
			this.onBitmapScaled(scaledBitmaps[i]);
		}
	}

	/**
	 * surfaceHeight is kept even without images because draw flips y with it. Slant zones follow
	 * the layout's scale: a 150 px image at scale 1 gives 18 px for small, 25 px by default and 37
	 * px for large.
	 */
	public void setSurfaceSize(int width, int height) {
		this.surfaceHeight = height;
		if (this.imageRect == null) {
			return;
		}
		this.buttonLayout.setSize(this.imageRect.width(), this.imageRect.height(),
				width, height);

		// slanting
		{
			float scale = this.buttonLayout.scale;
			if ("off".equals(this.slantingMode)) {
				this.slantWidth = 0;
				this.slantHeight = 0;
			} else if ("small".equals(this.slantingMode)) {
				this.slantWidth = (int) (this.imageRect.width() * scale / 8.0f);
				this.slantHeight = (int) (this.imageRect.height() * scale / 8.0f);
			} else if ("large".equals(this.slantingMode)) {
				this.slantWidth = (int) (this.imageRect.width() * scale / 4.0f);
				this.slantHeight = (int) (this.imageRect.height() * scale / 4.0f);
			} else {
				this.slantWidth = (int) (this.imageRect.width() * scale / 6.0f);
				this.slantHeight = (int) (this.imageRect.height() * scale / 6.0f);
			}
		}
	}

	/**
	 * Run on the GL thread after loadBitmaps; null slots keep texture id 0, which draw skips.
	 */
	public void uploadTextures() {
		for (int i = 0; i < scaledBitmaps.length; i++) {
			if (scaledBitmaps[i] != null) {
				this.textureIds[i] = createTexture(scaledBitmaps[i]);
			}
		}
	}

	/**
	 * Straight arms are tested first. In the column band, a point more than a quarter of the
	 * band's height above or below the centre counts as up or down, and the row band gives left or
	 * right the same way. Example: 200 px image at scale 1, bands 60 to 140, centre 100. offsetY
	 * 50 is above 80, so the direction is up. Corner zones are tried last unless slanting is off.
	 */
	public boolean handleTouch(int x, int y) {
		if (this.buttonLayout.bounds == null
				|| !this.buttonLayout.bounds.contains(x, y)) {
			this.direction = 0;
			return false;
		}

		// Offsets are relative to the pad's top-left; the image-space measurements below are
		// multiplied by the layout's scale to match.
		int offsetX = x - this.buttonLayout.bounds.left;
		int offsetY = y - this.buttonLayout.bounds.top;
		int baseCenterX = (int) (this.imageRect.width() * this.buttonLayout.scale / 2.0f);
		int baseCenterY = (int) (this.imageRect.height() * this.buttonLayout.scale / 2.0f);
		int pixelLeft = (int) (this.pixelLeft * this.buttonLayout.scale);
		int pixelRight = (int) (this.pixelRight * this.buttonLayout.scale);
		int pixelTop = (int) (this.pixelTop * this.buttonLayout.scale);
		int pixelBottom = (int) (this.pixelBottom * this.buttonLayout.scale);
		int slantOffsetX = (pixelRight - pixelLeft) / 4;
		int slantOffsetY = (pixelBottom - pixelTop) / 4;

		this.direction = 0;
		if (pixelLeft <= offsetX && offsetX <= pixelRight) {
			if (baseCenterY - slantOffsetY > offsetY) {
				this.direction = upIndex;
			} else if (baseCenterY + slantOffsetY < offsetY) {
				this.direction = downIndex;
			}
		}
		if (this.direction != 0) {
			this.activeKeyBits = this.keyBitsByDirection[this.direction];
			return true;
		}
		if (pixelTop <= offsetY && offsetY <= pixelBottom) {
			if (baseCenterX - slantOffsetX > offsetX) {
				this.direction = leftIndex;
			} else if (baseCenterX + slantOffsetX < offsetX) {
				this.direction = rightIndex;
			}
		}
		if (this.direction != 0) {
			this.activeKeyBits = this.keyBitsByDirection[this.direction];
			return true;
		}

		if ("off".equals(this.slantingMode)) {
			this.direction = 0;
			return false;
		}

		// Corners are exclusive strips slantHeight beyond the cross's vertical extent and
		// slantWidth beyond its horizontal extent.
		if (pixelTop - this.slantHeight < offsetY && offsetY < pixelTop) {
			if (pixelLeft - this.slantWidth < offsetX && offsetX < pixelLeft) {
				this.direction = upLeftIndex;
			} else if (pixelRight < offsetX
					&& offsetX < pixelRight + this.slantWidth) {
				this.direction = upRightIndex;
			}
		}
		if (this.direction != 0) {
			this.activeKeyBits = this.keyBitsByDirection[this.direction];
			return true;
		}
		if (pixelBottom < offsetY
				&& offsetY < pixelBottom + this.slantHeight) {
			if (pixelLeft - this.slantWidth < offsetX && offsetX < pixelLeft) {
				this.direction = downLeftIndex;
			} else if (pixelRight < offsetX
					&& offsetX < pixelRight + this.slantWidth) {
				this.direction = downRightIndex;
			}
		}
		if (this.direction != 0) {
			this.activeKeyBits = this.keyBitsByDirection[this.direction];
			return true;
		}
		this.direction = 0;
		return false;
	}

	/**
	 * Zeroed ids let uploadTextures recreate them and make draw skip until then.
	 */
	public void releaseTextures() {
		for (int i = 0; i < textureIds.length; i++) {
			if (textureIds[i] != 0) {
				GLES11.glDeleteTextures(1, new int[] { textureIds[i] }, 0);
				textureIds[i] = 0;
			}
		}
	}

	public void draw() {
		if (this.buttonLayout.bounds == null || this.buttonLayout.bounds.isEmpty()
				|| !this.visible) {
			return;
		}
		int textureId = this.textureIds[this.direction];
		if (textureId == 0) {
			return;
		}
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);
		// glDrawTexiOES measures y from the surface's bottom, so with surfaceHeight 720, top 500
		// and height 150, y is 70.
		GLES11Ext.glDrawTexiOES(this.buttonLayout.bounds.left,
				this.surfaceHeight - this.buttonLayout.bounds.top
						- this.buttonLayout.bounds.height(), 0,
				this.buttonLayout.bounds.width(), this.buttonLayout.bounds.height());
	}
}
