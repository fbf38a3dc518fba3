/*
 * Robolectric tests of the game screen's touch pad. Each test builds a VirtualInputController
 * inside a GlesRenderView and hands it a surface size through surfaceChanged. It then feeds
 * single-pointer MotionEvents and reads output state 0 as a bit mask of pressed buttons. The
 * layout tests write button rectangles into the "prefs_virtual_input_settings" preferences first,
 * and some also switch the device qualifier to landscape. Both changes shape every layout and pad
 * built later in the same test.
 */
package com.valranex.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.matsuemulator.psx.R;
import com.valranex.LayoutAdjustActivity;
import com.valranex.LayoutAdjustTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The game screen's pad (GlesRenderView, VirtualInputController, ButtonLayout) with a saved layout. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPadTest {
    private Application app;
    private SharedPreferences saved;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Rectangles saved here under "<button key><ORIENTATION>_X/_Y/_R/_B" are what ButtonLayout
        // and the pad pick up in the tests below.
        saved = app.getSharedPreferences("prefs_virtual_input_settings", 0);
    }

    /** The pad as EmuController builds it, after the game view got its surface size. */
    private VirtualInputController gamePad(int width, int height) {
        VirtualInputController input = new VirtualInputController(app);
        GlesRenderView view = new GlesRenderView(app, new FrameLayout(app), input);
        // The surface callback is called by hand, since no real surface exists here; every touch
        // coordinate in the tests is in this width and height.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, width, height);
        return input;
    }

    /**
     * A 64 px button image is already a power of two, so scaling hands back the image itself: both
     * images stay usable for the button's textures. (Real bitmaps; the engine is not loaded here.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonImagesAtAPowerOfTwoSizeStayUsableForTheTextures() throws Exception {
        // Key code 0 and mask 1 are the same pair as the first BUTTONS entry.
        VirtualButton button = new VirtualButton(app, 0, 1, R.drawable.input_btn_a, R.drawable.input_btn_a_o);
        button.loadBitmaps();
        // The field is private, so it is read by reflection; renaming it makes this test throw
        // NoSuchFieldException.
        Field bitmaps = VirtualButton.class.getDeclaredField("bitmaps");
        bitmaps.setAccessible(true);
        for (Bitmap image : (Bitmap[]) bitmaps.get(button)) {
            assertEquals(64, image.getWidth());
            assertFalse(image.isRecycled());
        }
    }

    private static int touch(VirtualInputController input, int action, int x, int y) {
        // The event has time 0, one pointer and meta state 0, and it is not recycled; the result
        // is pad 0's whole mask, so a second pressed button would show as an extra bit.
        input.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        return input.getOutputState(0);
    }

    private ButtonLayout layout(int keyCode) {
        return layout(keyCode, 720, 1280);
    }

    private ButtonLayout layout(int keyCode, int width, int height) {
        ButtonLayout layout = new ButtonLayout(app, keyCode);
        // Every layout in this class passes the same first two arguments, 100 and 100, so only the
        // surface size varies between calls.
        layout.setSize(100, 100, width, height);
        return layout;
    }

    private void save(String key, int l, int t, int r, int b) {
        // commit() writes synchronously, so a ButtonLayout built right afterwards already sees the
        // values; for example, save("INPUT_APORTRAIT", 10, 20, 110, 220) stores
        // INPUT_APORTRAIT_X=10 and so on.
        saved.edit().putInt(key + "_X", l).putInt(key + "_Y", t).putInt(key + "_R", r).putInt(key + "_B", b).commit();
    }

    @Test
    public void layoutSavedInTheEditorIsTheGamePadAndATouchOnTheMovedButtonPressesIt() throws Exception {
        LayoutAdjustActivity editor = LayoutAdjustTest.open("portrait");
        View a = editor.findViewById(R.id.ib_gbc_input_a);
        Rect old = new Rect(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
        // Dragging by (20 - left, 20 - top) puts the A button's top-left corner at (20, 20) before
        // the layout is saved from the menu.
        LayoutAdjustTest.drag(a, 20 - a.getLeft(), 20 - a.getTop());
        shadowOf(editor).clickMenuItem(R.id.action_finish_with_save);

        // a game surface of the editor's area size
        VirtualInputController input = gamePad(editor.findViewById(R.id.layout_adjust_area).getWidth(),
                saved.getInt("INPUT_APORTRAIT_VIEW_SIZE", 0));
        Field field = VirtualInputController.class.getDeclaredField("buttonA");
        field.setAccessible(true);
        VirtualButton buttonA = (VirtualButton) field.get(input);
        // The centre of the moved button is (20 + width/2, 20 + height/2), which gives mask 1 with
        // only A pressed.
        assertEquals(1, touch(input, MotionEvent.ACTION_DOWN, 20 + old.width() / 2, 20 + old.height() / 2));
        assertTrue(buttonA.pressed);
        assertEquals(0, touch(input, MotionEvent.ACTION_UP, 20 + old.width() / 2, 20 + old.height() / 2));
        assertFalse(buttonA.pressed);
        // The button's old centre now yields 0, so neither A nor any other button lies there after
        // the move.
        assertEquals(0, touch(input, MotionEvent.ACTION_DOWN, old.centerX(), old.centerY()));
        assertFalse(buttonA.pressed);
    }

    /** A rectangle is used only when all four edges were saved for that key and orientation. */
    @Test
    public void unsavedButtonsAndOtherOrientationsKeepTheirDefaultRectangle() {
        // The default rectangles are copied so that they can be compared after the saves below.
        Rect defaultA = new Rect(layout(0).bounds);
        Rect defaultB = new Rect(layout(1).bounds);
        assertFalse(defaultA.isEmpty());
        assertEquals(defaultA.left, layout(0).getMapping().left);

        save("INPUT_APORTRAIT", 10, 20, 110, 220);
        // B gets only X and Y, so it must keep its default rectangle.
        saved.edit().putInt("INPUT_BPORTRAIT_X", 10).putInt("INPUT_BPORTRAIT_Y", 20).commit();
        ButtonLayout a = layout(0);
        assertEquals(new Rect(10, 20, 110, 220), a.bounds);
        assertEquals(defaultB, layout(1).bounds);

        // After the switch to landscape, the portrait keys saved above no longer apply to key 0.
        RuntimeEnvironment.setQualifiers("+land");
        assertNotEquals(new Rect(10, 20, 110, 220), layout(0).bounds);
    }

    /** Key code and mask of each default PSX pad button: cross, circle, start, select, square, triangle, L1, R1, L2, R2. */
    private static final int[][] BUTTONS = {{0, 1}, {1, 2}, {2, 4}, {3, 8}, {12, 4096}, {13, 8192},
            {14, 16384}, {15, 32768}, {26, 262144}, {27, 524288}};

    /** With no saved layout, a touch at a button's centre presses it alone, and one in the d-pad's up arm up alone. */
    @Test
    public void defaultLayoutPutsNoButtonOverAnotherInEitherOrientation() {
        for (String orientation : new String[] {"portrait", "landscape"}) {
            int width = 720, height = 1280;
            if (orientation.equals("landscape")) {
                // The qualifier stays set for the rest of the test, which is why the portrait pass
                // runs first.
                RuntimeEnvironment.setQualifiers("+land");
                width = 1280;
                height = 720;
            }
            VirtualInputController input = gamePad(width, height);
            for (int[] button : BUTTONS) {
                Rect r = layout(button[0], width, height).bounds;
                // The expected value is the mask alone, so any overlapping button would add a bit
                // and fail the test; for example, cross at its centre must give exactly 1.
                assertEquals(orientation + " key " + button[0], button[1], touch(input, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
                // Each button is released so that the next press starts from 0.
                touch(input, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
            }
            Rect dpad = layout(16, width, height).bounds;
            // Key code 16's up arm is hit one sixth of the way down its bounds; for a 192 px
            // d-pad, that is top + 32.
            assertEquals(orientation + " up", 16, touch(input, MotionEvent.ACTION_DOWN, dpad.centerX(), dpad.top + dpad.height() / 6));
            touch(input, MotionEvent.ACTION_UP, dpad.centerX(), dpad.top + dpad.height() / 6);
        }
    }

    /** The d-pad saved at twice its image size maps its arms by the saved size. */
    @Test
    public void resizedDpadMapsTouchesBySavedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded, and without density scaling, so w and h are the image's raw
        // pixel size.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(app.getResources(), R.drawable.input_btn_dpad, options);
        int w = options.outWidth;
        int h = options.outHeight;
        save("INPUT_ARROW_KEYPORTRAIT", 100, 100, 100 + 2 * w, 100 + 2 * h);
        VirtualInputController input = gamePad(720, 1280);
        // This point is 4 px below the top edge, in the centre column, and only the enlarged
        // rectangle maps it to 16.
        assertEquals(16, touch(input, MotionEvent.ACTION_DOWN, 100 + w, 104));
        // A MOVE to 4 px above the bottom edge (100 + 2h - 4) changes the mask from 16 to 32.
        assertEquals(32, touch(input, MotionEvent.ACTION_MOVE, 100 + w, 96 + 2 * h));
        // 4 px inside the right edge, in the middle row, the mask is 128.
        assertEquals(128, touch(input, MotionEvent.ACTION_MOVE, 96 + 2 * w, 100 + h));
        // Lifting the pointer clears the mask even over an arm.
        assertEquals(0, touch(input, MotionEvent.ACTION_UP, 96 + 2 * w, 100 + h));
    }
}
