/*
 * Shows emulator frames on a SurfaceView with EGL and OpenGL ES 1.1, and draws the virtual input
 * overlay on top. The engine writes RGB 565 pixels into pixelBuffer. drawFrame uploads them into
 * one square texture, crops that texture vertically flipped, and blits it with the draw-texture
 * extension at the position computed by layoutTexture. Surface callbacks only record the new
 * holder and size and set surfaceDirty. The next renderFrame, running on the rendering thread,
 * then tears down and rebuilds the EGL context, GL state and textures, so every GL call happens on
 * that thread. renderFrame and surfaceChanged are both synchronized, so a rebuild never sees a
 * half-updated holder or size.
 */
package com.valranex.input2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.valranex.EmuEngine;
import com.valranex.SaveDataManager;
import com.valranex.input.ButtonBounds;
import com.valranex.input.InputKey;
import com.valranex.input.Orientation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlesRenderView extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = "GLESRenderer";

    /**
     * User-chosen screen position read from preferences, or -1 for both when the saved bounds are
     * unset and the image should be placed automatically.
     */
    private int screenX;
    private int screenY;
    private int viewHeight;
    private int viewWidth;
    /**
     * Draw position in GL window coordinates, with the origin at the bottom-left, as glDrawTexiOES
     * expects.
     */
    private int offsetX;
    private int offsetY;
    private int surfaceHeight;
    private int surfaceWidth;

    private ByteBuffer  pixelBuffer;  //1ピクセル２バイトのピクセルバッファ
    private ByteBuffer textureBuffer;  // ２バイトのピクセルバッファ

    private EGLConfig   eglConfig;
    private EGLContext  eglContext;
    private EGLSurface    eglSurface;
    private EGLDisplay  eglDisplay;
    private EGL10       egl;

    private VirtualInputController inputController;

    private int filterMode;
    private int textureId;
    private int textureSize;
    private int lastWidth;
    private int lastHeight;
    private ScreenMode screenMode;
    private SaveDataManager saveDataManager;
    private SharedPreferences prefs;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceChanged and cleared by renderFrame once EGL has been rebuilt against the new
     * holder.
     */
    private boolean surfaceDirty;

    public GlesRenderView(Context mainContext, FrameLayout parentLayout, VirtualInputController inputController) {
        super(mainContext);
        this.saveDataManager = new SaveDataManager(mainContext);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
        this.inputController = inputController;
        this.surfaceHolder = null;
        this.surfaceDirty = false;
        this.screenMode = ScreenMode.NORMAL;  // initialize default scaling mode
        this.screenX = 0;
        this.screenY = 0;
        this.viewHeight = 0;
        this.viewWidth = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.surfaceHeight = 0;
        this.surfaceWidth = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.textureId = 0;

        // Two bytes per pixel at the engine's maximum frame size, the buffer the engine writes
        // into through getTexBuf. It uses native byte order so that the 16-bit 5-6-5 pixels upload
        // correctly.
        this.pixelBuffer = ByteBuffer.allocateDirect(EmuEngine.getMaxWidth() * EmuEngine.getMaxHeight() * 2);
        this.pixelBuffer.order(ByteOrder.nativeOrder());

        // GPUなどのテクスチャのサイズを２のべき乗とする（初期化もここで）
        if ("PSX".equals("PSX")) {
            this.textureSize = 1024;
        } else {
            this.textureSize = 512;
        }
        // A textureSize by textureSize texture at two bytes per texel; for 1024 this is 1024 ×
        // 1024 × 2 = 2,097,152 bytes. It is used only to allocate the texture's storage, and a
        // fresh direct buffer holds zeros.
        this.textureBuffer = ByteBuffer.allocateDirect(textureSize * textureSize * 2);
        this.textureBuffer.order(ByteOrder.nativeOrder());

        getHolder().addCallback(this); // Callback設定
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        getHolder().setFormat(PixelFormat.RGB_565);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT)); //LayoutParams対応
        parentLayout.addView(this, 0); //レイアウトに追加

        loadSettings();
    }

    private void layoutTexture(int textureWidth, int textureHeight, int outputWidth, int outputHeight) {
        // If any dimension is zero, the previous layout fields are kept unchanged instead of
        // dividing by zero.
        if (textureWidth == 0 || textureHeight == 0 || outputWidth == 0 || outputHeight == 0) {
          return;
        }

        int viewWidth = 0, viewHeight = 0, offsetX = 0, offsetY = 0;
        if (screenMode == ScreenMode.NORMAL) {
            if (outputWidth < outputHeight) {
                // Portrait fits the width. For a 320×240 texture on a 1080×1920 surface:
                // viewHeight = 1080 × 240 / 320 = 810, viewWidth = 1080, and both offsets are 0.
                // After the flip at the end, the image sits at the top of the screen (this.offsetY
                // = 1920 − 810 − 0 = 1110).
                viewHeight = outputWidth * textureHeight / textureWidth;
                viewWidth = outputWidth;
            } else {
                // Landscape fits the height. For a 320×240 texture on 1920×1080: viewWidth = 1080
                // × 320 / 240 = 1440 and viewHeight = 1080, so centring gives offsetX = (1920 −
                // 1440) / 2 = 240 and offsetY = 0. Integer division truncates.
                viewWidth = outputHeight * textureWidth / textureHeight;
                viewHeight = outputHeight;
            }
            if (viewHeight > outputHeight) viewHeight = outputHeight;
            if (viewWidth > outputWidth) viewWidth = outputWidth;
            if (outputWidth < outputHeight) {
                // offsetXとyを一旦ゼロに
                offsetX = 0;
                offsetY = 0;
            } else {
                offsetX = (outputWidth - viewWidth) / 2;
                offsetY = (outputHeight - viewHeight) / 2;
            }
        } else if (screenMode == ScreenMode.FULL) {
            offsetX = 0;
            offsetY = 0;
            viewWidth = outputWidth;
            viewHeight = outputHeight;
        } else  {
            // これは16:9固定
            if (outputWidth < outputHeight) {
                // The same fitting with a fixed 16:9 ratio instead of the texture's own. On a
                // 1920×1080 landscape surface this gives 1080 × 16 / 9 = 1920 by 1080, with no
                // margin.
                viewHeight = outputWidth * 9 / 16;
                viewWidth = outputWidth;
            } else {
                viewWidth = outputHeight * 16 / 9;
                viewHeight = outputHeight;
            }
            if (viewHeight > outputHeight) viewHeight = outputHeight;
            if (viewWidth > outputWidth) viewWidth = outputWidth;
            if (outputWidth < outputHeight) {
                // offsetXとyを一旦ゼロに
                offsetX = 0;
                offsetY = 0;
            } else {
                offsetX = (outputWidth - viewWidth) / 2;
                offsetY = (outputHeight - viewHeight) / 2;
            }
        }

        if (offsetY < 0) offsetY = 0;

        // ユーザーの移動を優先する
        if (!(screenX == -1 || screenY == -1)) {
            offsetX = screenX;
            offsetY = screenY;
        }

        this.offsetX = offsetX;
        // The offsets above count from the top, and GL counts from the bottom, so the image's
        // top-left at offsetY becomes a bottom edge at outputHeight − viewHeight − offsetY.
        this.offsetY = outputHeight - viewHeight - offsetY;  //座標系が逆のため
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        Log.d(TAG, "texture layout: x = " + offsetX + ", y = " + this.offsetY + ", width = " + viewWidth + ", height = " + viewHeight);
    }

    private boolean initEgl(SurfaceHolder holder) {
        this.egl = (EGL10) EGLContext.getEGL();

        // ディスプレイハンドルの取得
        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Log.e(TAG, "ディスプレイコネクション作成失敗");
            return false;
        }

        // ディスプレイの初期化
        int[] version = new int[2];
        if (!this.egl.eglInitialize(this.eglDisplay, version)) {
            Log.e(TAG, "ディスプレイコネクション初期化失敗");
            return false;
        }

        // Configuration
        int[] configAttr = new int[] {
            EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // The attribute list holds only EGL_NONE, so the display's first matching config of any
        // kind is taken.
        if (!this.egl.eglChooseConfig(this.eglDisplay, configAttr, configs, 1, numConfig)) {
            Log.e(TAG, "コンフィグ設定失敗");
            return false;
        }
        this.eglConfig = configs[0];

        // GLコンテキストの作成
        this.eglContext = this.egl.eglCreateContext(this.eglDisplay, this.eglConfig, EGL10.EGL_NO_CONTEXT, null);
        if (this.eglContext == EGL10.EGL_NO_CONTEXT) {
            Log.e(TAG, "レンダリングコンテキスト作成失敗");
            return false;
        }

        // サーフェイス作成
        if (!createEglSurface(holder)) {
            Log.e(TAG, "サーフェイス作成失敗");
            return false;
        }
        return true;
    }

    private void releaseEgl() {
        // The surface and context are unbound before they are destroyed, and each handle is set to
        // null afterwards, so calling this again, or before initEgl, skips whatever is already
        // gone.
        if (this.eglSurface != null) {
            egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
            this.eglSurface = null;
        }
        if (this.eglContext != null) {
            egl.eglDestroyContext(this.eglDisplay, this.eglContext);
            this.eglContext = null;
        }
        if (this.eglDisplay != null) {
            egl.eglTerminate(this.eglDisplay);
            this.eglDisplay = null;
        }
    }

    private boolean createEglSurface(SurfaceHolder holder) {
        this.eglSurface = egl.eglCreateWindowSurface(this.eglDisplay, this.eglConfig, holder, null);
        if (this.eglSurface == EGL10.EGL_NO_SURFACE) {
            Log.e(TAG, "サーフェイス作成失敗");
            return false;
        }

        // Binding makes the context current on the calling thread, so every later GL call in this
        // class has to run on that same thread.
        if (!egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            Log.e(TAG, "レンダリングコンテキストとの結びつけ失敗");
            return false;
        }
        return true;
    }

    public Bitmap getBitmap() {
        // The bitmap has the maximum frame size; the engine fills it from pixelBuffer, and callers
        // crop it to the current frame size.
        Bitmap bm = Bitmap.createBitmap(EmuEngine.getMaxWidth(), EmuEngine.getMaxHeight(), Bitmap.Config.RGB_565);
        EmuEngine.getBitmapByTexure(bm, this.pixelBuffer);
        return bm;
    }

    public ByteBuffer getTexBuf() {
        return this.pixelBuffer;
    }

    private void setupTexture() {
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        this.textureId = createTexture(); // テクスチャの作成

        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureId);

        // テクスチャ初期化（ここは毎回)
        int width = EmuEngine.getWidth();
        int height = EmuEngine.getHeight();

        // Allocates the full square texture once per context. Each frame then overwrites only the
        // top-left region with glTexSubImage2D.
        GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, this.textureSize, this.textureSize, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, this.textureBuffer);
        // The crop starts at row height and has a negative height, which flips the texture
        // vertically so that pixelBuffer's first row appears at the top of the drawn image.
        int[] texDesc = new int[]{0, height, width, -height};
        GLES11.glTexParameteriv(GLES11.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES, texDesc, 0);

        // Overlay textures belong to the GL context, so they are uploaded again whenever the
        // context is rebuilt.
        this.inputController.uploadTextures();
    }

    private int createTexture() {
        // テクスチャ作成
        int[] textures = new int[1];
        GLES11.glGenTextures(1, textures, 0);

        GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textures[0]);

        // filterMode 0 keeps hard pixel edges with nearest sampling; any other value smooths the
        // scaled image with linear sampling.
        if (this.filterMode == 0) {
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST); //縮小時の補間設定
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST); //拡大時の補間設定
        } else {
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR); //縮小時の補間設定
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR); //拡大時の補間設定
        }

        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);//X軸方向がはみ出たとき
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);//Y軸方向がはみ出たとき
        // REPLACE ignores the current colour, so frame texels are drawn unchanged.
        GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE); // テクスチャの色をそのまま使う
        return textures[0];
    }

    private void deleteTexture() {
        // Overlay textures are released even when no frame texture exists; textureId 0 marks that
        // none has been created yet.
        this.inputController.releaseTextures();
        if (this.textureId != 0) {
            GLES11.glDisable(GLES11.GL_TEXTURE_2D);
            int[] textures = new int[] {this.textureId};
            GLES11.glDeleteTextures(1, textures, 0);
            this.textureId = 0;
        }
    }

    private void drawFrame() {
        // Returns before EGL has ever been set up, so nothing is drawn until the first
        // surfaceChanged has been handled by renderFrame.
        if (this.egl == null || this.textureId < 0) {
            return;
        }
        int emuWidth, emuHeight;

        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureId);
        emuWidth = EmuEngine.getWidth();
        emuHeight = EmuEngine.getHeight();
        // When the engine's output size changes, the crop rectangle and the layout are rebuilt.
        // The first frame after construction always takes this path, because lastWidth and
        // lastHeight start at 0.
        if (this.lastWidth != emuWidth || this.lastHeight != emuHeight) { // テクスチャのサイズが変わったかどうか
            this.lastWidth = emuWidth;
            this.lastHeight = emuHeight;
            int[] texDesc = new int[]{0, this.lastHeight, this.lastWidth, -this.lastHeight};
            GLES11.glTexParameteriv(GLES11.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES, texDesc, 0);
            layoutTexture(EmuEngine.getMaxWidth(), EmuEngine.getMaxHeight(), this.surfaceWidth, this.surfaceHeight);
        }
        // Uploads the current frame as a tightly packed block of lastWidth by lastHeight pixels
        // from the start of pixelBuffer, so the engine must write rows at the current width.
        GLES11.glTexSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, this.lastWidth, this.lastHeight, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, this.pixelBuffer);
        GLES11Ext.glDrawTexiOES(this.offsetX, this.offsetY, 0, this.viewWidth, this.viewHeight);

        // Blending is enabled only around the overlay, which uses GL_ONE with
        // GL_ONE_MINUS_SRC_ALPHA (premultiplied alpha), so the emulator frame itself is drawn
        // opaque.
        GLES11.glEnable(GLES11.GL_BLEND);
        this.inputController.draw();
        GLES11.glDisable(GLES11.GL_BLEND);

        egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
    }

    public synchronized void renderFrame() {
        // The rebuild runs here, on the rendering thread, because the EGL context has to be
        // current on the thread that issues the GL calls. settingGLES must follow initEgl because
        // it already uses that context.
        if (this.surfaceDirty) {
            releaseEgl(); // 既存のEGLをリリース
            initEgl(this.surfaceHolder); // EGLをセットアップ
            settingGLES(this.surfaceHolder); // glesの設定
            this.surfaceDirty = false;
        }
        drawFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    private void settingGLES(SurfaceHolder surfaceHolder) {
        // The size is read again from the holder at rebuild time, which may differ from the values
        // that surfaceChanged recorded.
        this.surfaceWidth = surfaceHolder.getSurfaceFrame().width();
        this.surfaceHeight = surfaceHolder.getSurfaceFrame().height();
        GLES11.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight); //描画サイズの指定

        //描画処理設定
        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST);
        GLES11.glHint(GLES11.GL_POINT_SMOOTH_HINT, GLES11.GL_NICEST);
        GLES11.glHint(GLES11.GL_LINE_SMOOTH_HINT, GLES11.GL_NICEST);
        GLES11.glHint(GLES11.GL_FOG_HINT, GLES11.GL_NICEST);
        GLES11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); //背景色の設定(黒不透明)
        GLES11.glDisable(GLES11.GL_DEPTH_TEST); //深度テスト無効化
        GLES11.glDisable(GLES11.GL_BLEND); //ブレンド無効化
        GLES11.glDisable(GLES11.GL_DITHER); //ディザ無効化
        GLES11.glShadeModel(GLES11.GL_FLAT);
        GLES11.glEnable(GLES11.GL_CULL_FACE); // カリングを有効に
        // Culling keeps only clockwise faces.
        GLES11.glFrontFace(GLES11.GL_CW);  // 時計回りをフロントに

        // Deleting before setting up means a rebuilt context starts from a fresh texture and fresh
        // overlay textures.
        deleteTexture();
        setupTexture();
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only records the new state here; the GL rebuild waits for the rendering thread's next
        // renderFrame.
        this.surfaceHolder = holder;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.surfaceDirty = true; // サーフェイスに変更あり

        Log.d(TAG, "width = " + this.surfaceWidth + ", height = " + this.surfaceHeight);

        // Settings are reloaded on each surface change because the saved screen position depends
        // on the current orientation.
        loadSettings();
        // Uses the maximum size, as drawFrame does, since drawFrame lays out again only when the
        // frame size changes.
        layoutTexture(EmuEngine.getMaxWidth(), EmuEngine.getMaxHeight(), this.surfaceWidth, this.surfaceHeight);
        // The overlay is given the full surface size so that its touch and draw coordinates match
        // the new surface.
        this.inputController.setScreenSize(this.surfaceWidth, this.surfaceHeight);
    }

    private void setScreenMode(String ratio) {
        // Any unrecognised ratio string falls back to NORMAL.
        switch (ratio) {
            case "full":
                this.screenMode = ScreenMode.FULL;
                break;
            case "normal":
                this.screenMode = ScreenMode.NORMAL;
                break;
            case "wide":
                this.screenMode = ScreenMode.WIDE;
                break;
            default:
                this.screenMode = ScreenMode.NORMAL;
                break;
        }
    }

    private Orientation getOrientation() {
        Orientation type;

        int ori = getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including undefined, is treated as portrait.
        switch( ori ){
            case Configuration.ORIENTATION_LANDSCAPE:
                type = Orientation.LANDSCAPE;
                break;
            default:
                type = Orientation.PORTRAIT;
                break;
        }
        return type;
    }

    private void loadSettings() {
        // 設定読み込み
        this.filterMode = Integer.parseInt(this.prefs.getString("list_video_filter_mode_key", "0"));
        setScreenMode(this.prefs.getString("list_settings_layout_screen_ratio_key", "normal"));
        Orientation orientation = getOrientation();
        ButtonBounds bounds = this.saveDataManager.loadButtonBounds(InputKey.MAIN_SCREEN, orientation);
        // A negative value on any side of the saved bounds counts as no saved position, and
        // layoutTexture then centres the image.
        if (bounds.left < 0 || bounds.top < 0 || bounds.right < 0 || bounds.bottom < 0) {
            this.screenX = -1;
            this.screenY = -1;
        } else {
            this.screenX = bounds.left;
            this.screenY = bounds.top;
        }
        Log.d(TAG, "User screen layout setting x = " + this.screenX + ", y = " + this.screenY);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
