/*
 * Computes the on-screen rectangle of one virtual controller button, chosen by a numeric key code,
 * for the current orientation. setSize must run first: it stores the base image size and the
 * screen size, then loads saved bounds through SaveDataManager. When no bounds are saved, it
 * derives a default rectangle instead. Default rectangles come from chained private getters, each
 * decoding its button bitmap for its raw pixel size and placing it relative to another button.
 * Callers read the bounds and scale fields directly, and the stored values through getMapping.
 */
package com.valranex.input2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.util.Log;

import com.valranex.SaveDataManager;
import com.valranex.input.ButtonBounds;
import com.valranex.input.InputKey;
import com.valranex.input.Orientation;
import com.matsuemulator.psx.R;

import java.util.HashMap;

public class ButtonLayout {

	private final String tag = ButtonLayout.class.getSimpleName();

	/**
	 * Pixel size of the button's own image; baseHeight divides a saved height to give scale.
	 */
	private int baseWidth;
	private int baseHeight;
	/**
	 * On-screen rectangle in screen pixels with a top-left origin, read directly by DpadOverlay
	 * for hit tests and drawing. Saved bounds mutate this Rect in place, while defaults replace it
	 * with a new one.
	 */
	protected Rect bounds;
	private Context context;

	private int keyCode;
	/**
	 * Maps the key code, as a decimal string, to the InputKey under which its bounds are saved.
	 */
	private HashMap keyCodeMap;

	private int screenWidth;
	private int screenHeight;

	private SaveDataManager saveDataManager;

	/**
	 * Bounds loaded for this key and orientation; -1 in any side means no saved layout, and after
	 * loadBounds it holds the bounds in use.
	 */
	private ButtonBounds mapping;

	protected float scale;

	public ButtonLayout(Context context, int keyCode) {
		this.context = context;
		this.baseWidth = 0;
		this.baseHeight = 0;
		this.screenWidth = 0;
		this.screenHeight = 0;
		this.scale = 1.0f;

		// Only these fourteen codes have defaults in loadBounds; any other code gets an empty
		// rectangle.
		this.keyCodeMap = new HashMap();
		keyCodeMap.put(String.valueOf(0), InputKey.INPUT_A);
		keyCodeMap.put(String.valueOf(1), InputKey.INPUT_B);
		keyCodeMap.put(String.valueOf(24), InputKey.INPUT_C);
		keyCodeMap.put(String.valueOf(12), InputKey.INPUT_X);
		keyCodeMap.put(String.valueOf(13), InputKey.INPUT_Y);
		keyCodeMap.put(String.valueOf(25), InputKey.INPUT_Z);
		keyCodeMap.put(String.valueOf(14), InputKey.INPUT_L);
		keyCodeMap.put(String.valueOf(15), InputKey.INPUT_R);
		keyCodeMap.put(String.valueOf(26), InputKey.INPUT_L2);
		keyCodeMap.put(String.valueOf(27), InputKey.INPUT_R2);
		keyCodeMap.put(String.valueOf(2), InputKey.INPUT_START);
		keyCodeMap.put(String.valueOf(3), InputKey.INPUT_SELECT);
		keyCodeMap.put(String.valueOf(16), InputKey.INPUT_ARROW_KEY);
		keyCodeMap.put(String.valueOf(17), InputKey.INPUT_ARROW_KEY_Y);

		this.keyCode = keyCode;

		this.saveDataManager = new SaveDataManager(context);
		this.bounds = new Rect();
		this.mapping = null;
	}

	/**
	 * Call again whenever the surface size changes, because every default rectangle depends on
	 * screenWidth and screenHeight.
	 */
	public void setSize(int baseWidth, int baseHeight, int screenWidth,
			int screenHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		loadBounds();
	}

	/**
	 * Places the d-pad 30 px from the left edge, above the start button. With yKey true, the
	 * rectangle moves up by its own height plus 20 px, so a second pad sits just above the first.
	 * Example: a 150 px tall image whose first pad top is 400 gives the second pad a top of 230.
	 */
	private Rect getArrowRect(boolean yKey) {
		Rect ret = new Rect();

		// start button rect
		Rect startRect = getStartRect();

		// resize arrow rect
		Options options = new Options();
		// inScaled false keeps the decoded size at the resource's raw pixels instead of scaling it
		// for screen density.
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_dpad, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = 30;
		ret.right = ret.left + width;
		if ("PSX".equals("WSC")) {
			ret.top = startRect.top + startRect.height() - height;
		} else {
			ret.top = startRect.top - height - 20;
		}
		ret.bottom = ret.top + height;

		if (yKey) {
			ret.top -= height + 20;
			ret.bottom -= height + 20;
		}

		return ret;
	}

	/**
	 * If all four saved sides are set, they are used as they are, and scale follows from the saved
	 * height. For example, a saved top of 100 and bottom of 400 with a baseHeight of 150 give a
	 * scale of 2.0. Otherwise a default rectangle at scale 1.0 is computed and copied back into
	 * mapping.
	 */
	private void loadBounds() {
		InputKey inputKey = (InputKey) keyCodeMap
				.get(String.valueOf(keyCode));
		mapping = saveDataManager.loadButtonBounds(inputKey, getOrientation());

		// saved bounds win; otherwise fall back to the default layout
		if (mapping.left != -1 && mapping.top != -1 && mapping.right != -1
				&& mapping.bottom != -1) {
			this.bounds.set(mapping.left, mapping.top, mapping.right,
					mapping.bottom);
			// baseHeight must be nonzero here; a zero makes the float division give infinity or
			// NaN.
			this.scale = (float) (mapping.bottom - mapping.top)
					/ (float) baseHeight;
		} else {
			this.scale = 1.0f;
			switch (this.keyCode) {
			case 0:
				this.bounds = getButtonARect();
				break;
			case 1:
				this.bounds = getButtonBRect();
				break;
			case 24:
				this.bounds = getButtonCRect();
				break;
			case 12:
				this.bounds = getButtonXRect();
				break;
			case 13:
				this.bounds = getButtonYRect();
				break;
			case 25:
				this.bounds = getButtonZRect();
				break;
			case 14:
				this.bounds = getButtonLRect();
				break;
			case 15:
				this.bounds = getButtonRRect();
				break;
			case 26:
				this.bounds = getButtonL2Rect();
				break;
			case 27:
				this.bounds = getButtonR2Rect();
				break;
			case 2:
				this.bounds = getStartRect();
				break;
			case 3:
				this.bounds = getSelectRect();
				break;
			case 16:
				this.bounds = getArrowRect(false);
				break;
			case 17:
				this.bounds = getArrowRect(true);
				break;
			default:
				Log.e(tag, "invalid key code in load()");
				// An empty rectangle contains no point and is skipped when drawing.
				this.bounds.set(0, 0, 0, 0);
				break;
			}
			// The default is written into the loaded mapping object so getMapping reports what is
			// on screen; nothing here saves it.
			this.mapping.left = this.bounds.left;
			this.mapping.top = this.bounds.top;
			this.mapping.right = this.bounds.right;
			this.mapping.bottom = this.bounds.bottom;
		}
	}

	/**
	 * Right edge 30 px in from the screen's right, bottom 30 px above the start button's top.
	 */
	private Rect getButtonARect() {
		Rect ret = new Rect();

		// start button rect
		Rect startRect = getStartRect();

		// resize button a rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_a, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = screenWidth - width - 30;
		ret.top = startRect.top - height - 30;
		ret.right = ret.left + width;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Same row as A, to its left with a gap of a quarter of B's width; an 80 px wide image leaves
	 * a 20 px gap.
	 */
	private Rect getButtonBRect() {
		Rect ret = new Rect();

		// button a rect
		Rect aRect = getButtonARect();

		// resize button b rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_b, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.right = aRect.left - width / 4;
		ret.left = ret.right - width;
		ret.top = aRect.top;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Left of B by a quarter of C's width, so A, B and C form a row running leftward; Y and Z
	 * repeat this chain from X.
	 */
	private Rect getButtonCRect() {
		Rect ret = new Rect();

		// button b rect
		Rect bRect = getButtonBRect();

		// resize button c rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_c, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.right = bRect.left - width / 4;
		ret.left = ret.right - width;
		ret.top = bRect.top;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Right-aligned with A and above it, with a gap of half X's height.
	 */
	private Rect getButtonXRect() {
		Rect ret = new Rect();

		// button a rect
		Rect aRect = getButtonARect();

		// resize button x rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_x, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.right = aRect.right;
		ret.left = ret.right - width;
		ret.bottom = aRect.top - height / 2;
		ret.top = ret.bottom - height;

		return ret;
	}

	private Rect getButtonYRect() {
		Rect ret = new Rect();

		// button x rect
		Rect xRect = getButtonXRect();

		// resize button y rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_y, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.right = xRect.left - width / 4;
		ret.left = ret.right - width;
		ret.top = xRect.top;
		ret.bottom = ret.top + height;

		return ret;
	}

	private Rect getButtonZRect() {
		Rect ret = new Rect();

		// button y rect
		Rect yRect = getButtonYRect();

		// resize button z rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_z, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.right = yRect.left - width / 4;
		ret.left = ret.right - width;
		ret.top = yRect.top;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Right edge 30 px from the screen's right, bottom half its height above the d-pad's top, so
	 * R's height follows the left-side pad.
	 */
	private Rect getButtonRRect() {
		Rect ret = new Rect();

		// arrow rect
		Rect arrowRect = getArrowRect(false);

		// resize button r rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_r, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = screenWidth - width - 30;
		ret.right = ret.left + width;
		ret.bottom = arrowRect.top - height / 2;
		ret.top = ret.bottom - height;

		return ret;
	}

	/**
	 * Left edge 30 px in, top aligned with R, mirroring R on the left.
	 */
	private Rect getButtonLRect() {
		Rect ret = new Rect();

		// button r rect
		Rect rRect = getButtonRRect();

		// resize button l rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_l, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = 30;
		ret.right = ret.left + width;
		ret.top = rRect.top;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * R2 and L2 sit above R and L, with a gap of a quarter of their own height.
	 */
	private Rect getButtonR2Rect() {
		Rect ret = new Rect();

		// button r rect
		Rect rRect = getButtonRRect();

		// resize button r2 rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_r2, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = screenWidth - width - 30;
		ret.right = ret.left + width;
		ret.bottom = rRect.top - height / 4;
		ret.top = ret.bottom - height;

		return ret;
	}

	private Rect getButtonL2Rect() {
		Rect ret = new Rect();

		// button l rect
		Rect lRect = getButtonLRect();

		// resize button l2 rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_l2, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = 30;
		ret.right = ret.left + width;
		ret.bottom = lRect.top - height / 4;
		ret.top = ret.bottom - height;

		return ret;
	}

	/**
	 * Anchored 20 px right of the screen's horizontal centre and 20 px above the bottom. Example:
	 * on a 1280 by 720 screen, a 100 by 40 image gives left 660, top 660, right 760 and bottom
	 * 700. Every default except select derives from this rectangle.
	 */
	private Rect getStartRect() {
		Rect ret = new Rect();

		// resize start button rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_start, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = screenWidth / 2 + 20;
		ret.right = ret.left + width;
		ret.top = screenHeight - height - 20;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Mirror of start across the centre: the right edge sits 20 px left of it, so with the same
	 * screen and image, left is 520 and right 620.
	 */
	private Rect getSelectRect() {
		Rect ret = new Rect();

		// resize select button rect
		Options options = new Options();
		options.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_btn_select, options);
		int width = b.getWidth();
		int height = b.getHeight();
		b.recycle();

		ret.left = screenWidth / 2 - width - 20;
		ret.top = screenHeight - height - 20;
		ret.right = ret.left + width;
		ret.bottom = ret.top + height;

		return ret;
	}

	/**
	 * Any orientation other than landscape, including undefined, counts as portrait.
	 */
	private Orientation getOrientation() {
		Orientation ret = null;
		switch (context.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			ret = Orientation.LANDSCAPE;
			break;
		default:
			ret = Orientation.PORTRAIT;
			break;
		}
		return ret;
	}

	/**
	 * Returns the field itself, so a caller's changes to it show through later getMapping calls
	 * but do not move bounds.
	 */
	public ButtonBounds getMapping() {
		return mapping;
	}
}
