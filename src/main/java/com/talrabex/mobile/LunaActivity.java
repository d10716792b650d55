/*
 * Hosts the game client in an Android activity and connects its frame output and touch input to
 * the screen. onCreate sets the layout, a black background, keep-screen-on and immersive mode, and
 * builds the gesture handler. onStart, once per activity, creates a fixed-size offscreen bitmap,
 * registers orientation, layout and pinch listeners, and loads the config. It then copies numbered
 * config entries into static client fields and launches and starts the Client, wrapping any
 * failure in ClientException. drawFrame copies the current raster into the bitmap and posts a
 * RenderTask, while gestures are scaled into canvas coordinates and passed to InputDispatcher.
 */
package com.talrabex.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import base.BaseActivity;

import app.scene.RasterBuffer;
import app.scene.Block;
import app.scene.DelayFadeTask;
import app.scene.Host;
import app.scene.CharFoldingNode;
import app.scene.CacheKind;
import app.scene.AccumulatorD;
import app.scene.GameType;
import app.scene.ListHolder;
import app.scene.BuildStage;
import app.scene.SessionState;
import app.scene.LocType;
import game.TileFlag;
import app.scene.GameLoop;
import app.scene.ShadeUtil;
import app.scene.ClientException;
import app.scene.RequestWorker;
import app.scene.Tables;
import app.scene.Debug;
import app.scene.Flags;
import app.scene.ClientState;
import app.scene.ComponentData;
import app.scene.TaskQueue;
import app.scene.ArrayUtils;
import app.scene.FrameBuffer;
import app.scene.Client;
import app.scene.InputDispatcher;
import app.scene.Bootstrap;
import app.scene.ErrorReporter;
import app.scene.Compressor;
import app.scene.RegionType;
import app.scene.MessageLog;
import app.scene.SortableItem;
import app.scene.LoginFields;
import app.scene.TaskRunner;

import gesture.GestureHandler;

import imaging.ImageBuffer;

import java.io.IOException;
import java.util.Objects;

import app.input.OrientationHandler;
import app.input.RefreshTask;
import app.input.RenderTask;
import app.input.ResizeTask;
import app.input.ScaleListener;
import app.input.ViewKey;

import config.ConfigLoader;
import config.ConfigSource;

import input.Point;

import app.listener.LayoutListener;

public class LunaActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**
     * Cleared on each touch down and set on each scroll that is not locked, so it is true only
     * while the current gesture has moved.
     */
    public static boolean isTouching = false;
    /**
     * While true, onScroll ignores finger movement and sends no drag.
     */
    public static boolean scrollLocked = false;
    /**
     * Set by onLongPress after code 2 has been dispatched; this class never clears it.
     */
    public static boolean longPressed = false;
    /**
     * Chooses the direction in which drawFrame slides LoginFields.scrollOffset during the early
     * client stages.
     */
    public static boolean panning = false;
    public static ImageBuffer imageBuffer;
    public Client client;

    /**
     * Touch coordinates are divided by these to map screen pixels to canvas pixels, so they must
     * be set to nonzero values before any gesture arrives.
     */
    public double scaleX, scaleY;
    public int frameCount = -1;
    /**
     * Set to 500 by 1090 in onStart, whatever the device's display size.
     */
    public int canvasHeight, canvasWidth;
    public ImageView imageView;
    public Bitmap bitmap;
    public GestureHandler gestureDetector;
    public boolean ready = false;
    /**
     * Filled only on API 28 and above when the window reports a display cutout; otherwise it stays
     * null.
     */
    public static Rect cutoutInsets;
    public ComponentData renderer;
    public ConfigSource config;
    public ScaleGestureDetector scaleDetector;

    @SuppressLint("ClickableViewAccessibility")
    public final void drawFrame() {
        // Drops the frame silently if there is no raster or no pixel array yet.
        try {
            RasterBuffer raster = FrameBuffer.current;
            if (raster == null) {
                System.out.println("raster null");
                return;
            }
            if (raster.pixels == null) {
                System.out.println("pixels null");
                return;
            }
            System.out.println(LoginFields.statX + " " + LoginFields.statY);
            try {
                raster = FrameBuffer.current;
                // The raster row stride is its width, and the raster must fit inside the 1090 by
                // 500 bitmap; otherwise setPixels throws, and the inner catch logs it.
                bitmap.setPixels(raster.pixels, 0, raster.width, 0, 0, raster.width, raster.height);
                // Below stage 30 the offset slides one step per frame. While panning it drops by 8
                // and is clamped at -100, so from 0 it reaches -96 after 12 frames and is clamped
                // on the 13th. Otherwise it rises by 4 and is clamped at 0, so returning from -100
                // takes 25 frames.
                if (Client.stage < 30) {
                    if (panning) {
                        LoginFields.scrollOffset -= 8;
                        if (LoginFields.scrollOffset < -100)
                            LoginFields.scrollOffset = -100;
                    } else {
                        LoginFields.scrollOffset += 4;
                        if (LoginFields.scrollOffset > 0)
                            LoginFields.scrollOffset = 0;
                    }
                }

                // The view update is posted through runOnUiThread so that it runs on the UI
                // thread.
                runOnUiThread(new RenderTask(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Point point = toPoint(e);
        // The flag is reset here so that a press with no later scroll leaves it false.
        isTouching = false;
        // Code 1 marks a press. The following drag call moves the pointer to the same point, so
        // later drags start from where the finger landed.
        InputDispatcher.dispatch(point, 1);
        InputDispatcher.drag(point);
        System.out.println("Touch down x:" + point.x + " y:" + point.y);
        // Returning true from onDown lets the gesture detector keep delivering the rest of this
        // gesture.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollLocked) {
            isTouching = true;
            // Only the current position in e2 is used; distanceX and distanceY are ignored.
            Point point = toPoint(e2);
            InputDispatcher.drag(point);
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        Point point = toPoint(e);
        // Code 2 marks a long press, as opposed to code 1 from onDown.
        InputDispatcher.dispatch(point, 2);
        longPressed = true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    public final Point toPoint(MotionEvent e) {
        // The cast truncates toward zero. For example, with scaleX 1.5 a touch at x 301 maps to
        // 200.
        int x = (int) (e.getX() / scaleX);
        int y = (int) (e.getY() / scaleY);
        return new Point(x, y);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The client is built once per activity; a later onStart keeps the running one.
        if (this.client != null) {
            return;
        }
        // Fetch device size
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The canvas has a fixed size. Touch scaling through scaleX and scaleY adapts it to the
        // real screen.
        canvasHeight = 500;
        canvasWidth = 1090;
        // Initialise image
        Bitmap bitmap1 = Bitmap.createBitmap(new int[canvasWidth * canvasHeight], canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        bitmap = bitmap1.copy(Bitmap.Config.RGB_565, true);
        imageBuffer = new ImageBuffer(canvasWidth, canvasHeight);

        // Initialise orientation handler
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        OrientationHandler orientationHandler = new OrientationHandler(this, this, windowManager);
        if (orientationHandler.canDetectOrientation()) {
            orientationHandler.enable();
        }
        // Only one LayoutListener is kept per key. A previous one is detached from its activity
        // and view tree first, so an older activity is not left registered.
        ViewKey key = ViewKey.INSTANCE;
        if (LayoutListener.listeners.containsKey(key)) {
            LayoutListener layoutListener = LayoutListener.listeners.get(key);
            layoutListener.activity = null;
            layoutListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            LayoutListener.listeners.remove(key);
        }
        LayoutListener.listeners.put(key, new LayoutListener(this));
        // create zoom gesture
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));

        // get jav config
        ConfigLoader loader = new ConfigLoader();
        int attempts;
        try {
            getResources().getString(R.string.jav_config);
            // A failed load is rethrown unchecked, which aborts onStart.
            config = loader.load();
            attempts = 0;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // wait until the config is available
        while (config == null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (++attempts >= 30) {
                throw new RuntimeException("Failed to fetch jav_config");
            }
        }

        // The client is published in Client.instance before the config is applied, and again at line
        // 429.
        Client client = new Client();
        Client.instance = client;
        this.client = client;
        client.activity = this;
        client.config = config;

        RuntimeException failure;
        // The labeled block ends either in the return after client.start or in a break that
        // carries the exception to the wrapping code below it.
        init:
        {
            String label;
            try {
                // Config keys are the decimal strings "0" to "28". Missing keys are skipped, and
                // numbers with no case are ignored. A bad number makes parseInt throw a
                // NumberFormatException, which the catch below records as the failure.
                for (int value = 0; value <= 28; ++value) {
                    String string = client.config.get(Integer.toString(value));
                    if (string != null) {
                        switch (value) {
                            case 3:
                                // Any value other than "true", compared without case, disables the
                                // flag.
                                if (string.equalsIgnoreCase("true")) {
                                    Client.enabled = true;
                                } else {
                                    Client.enabled = false;
                                }
                                break;
                            case 5:
                                Client.worldId = Integer.parseInt(string);
                                break;
                            case 11:
                                Host.address = string;
                                break;
                            case 17:
                                TileFlag.tag = string;
                                break;
                            case 25:
                                // A value such as "214.3" sets revision to 214. The part after the
                                // first dot is still parsed, so a non-numeric suffix throws.
                                int i = string.indexOf(".");
                                if (i == -1) {
                                    Client.revision = Integer.parseInt(string);
                                } else {
                                    Client.revision = Integer.parseInt(string.substring(0, i));
                                    i += 1;
                                    Integer.parseInt(string.substring(i));
                                }
                                break;
                            case 22:
                                CharFoldingNode.defaultName = string;
                                break;
                            case 12:
                                Client.sessionType = Integer.parseInt(string);
                                break;
                            case 14:
                                ListHolder.limit = Integer.parseInt(string);
                                break;
                            case 21:
                                Client.port = Integer.parseInt(string);
                                break;
                            case 9:
                                AccumulatorD.value = string;
                                break;
                            case 7: {
                                // look the build stage up by its id
                                int id = Integer.parseInt(string);
                                BuildStage[] stages = {BuildStage.BUILDLIVE, BuildStage.LIVE, BuildStage.RC, BuildStage.WIP};
                                // If no rank matches, stage stays null, and reading its label
                                // after the loop then throws a NullPointerException, which is
                                // recorded as the failure.
                                BuildStage stage = null;
                                for (BuildStage candidate : stages) {
                                    if (id == candidate.rank) {
                                        stage = candidate;
                                        break;
                                    }
                                }
                                TaskQueue.secondaryTask = stage;
                                break;
                            }
                            case 15:
                                Client.lowDetail = Integer.parseInt(string);
                                break;
                            case 6: {
                                int index = Integer.parseInt(string);
                                RegionType defaultRegion = RegionType.DEFAULT;
                                RegionType region;
                                // An index outside the regions array leaves Tables.fonts null
                                // instead of throwing.
                                if (index >= 0 && index < RegionType.regions.length) {
                                    region = RegionType.regions[index];
                                } else {
                                    region = null;
                                }
                                Tables.fonts = region;
                                break;
                            }
                            case 8:
                                string.equalsIgnoreCase("true");
                                break;
                            case 10:
                                ShadeUtil.type = (GameType) ArrayUtils.lookup(new GameType[]{GameType.game5, GameType.game1,
                                        GameType.game2, GameType.game3, GameType.game0, GameType.game4}, Integer.parseInt(string));
                                // BYTE_KIND is chosen only for game2; every other game type
                                // gets DEFAULT_KIND.
                                Flags.serializer = ShadeUtil.type == GameType.game2 ? CacheKind.BYTE_KIND : CacheKind.DEFAULT_KIND;
                                break;
                        }
                    }
                }

                Debug.enabled = false;
                int mode = Client.mode;
                // The codebase is read by name from the raw values map, not through the numbered
                // keys.
                SortableItem.label = ((String) client.config.values.get("codebase"));
                MessageLog.compressor = new Compressor();
                // The label of the build stage chosen by key 7 is passed to Bootstrap.launch.
                label = TaskQueue.secondaryTask.label;
                if ((Client.worldId & 0) != 0) {
                    ClientState.title = "beta";
                }
            } catch (RuntimeException e) {
                failure = e;
                break init;
            }

            try {
                // A launch failure is only reported. Init stops only if the reporting itself
                // throws.
                Bootstrap.launch(ClientState.title, label);
            } catch (Exception e) {
                try {
                    ErrorReporter.report(null, e);
                } catch (RuntimeException reportFailure) {
                    failure = reportFailure;
                    break init;
                }
            }

            try {
                Client.instance = client;
                ClientException.writeTimeout = 2;
                // Each of these is null when the environment variable is unset.
                ShadeUtil.sourceName = System.getenv("JX_ACCESS_TOKEN");
                LocType.statusText = System.getenv("JX_REFRESH_TOKEN");
                Block.sharedLabel = System.getenv("JX_SESSION_ID");
                SessionState.title = System.getenv("JX_CHARACTER_ID");
                String displayName = System.getenv("JX_DISPLAY_NAME");
                // The display name is kept only when it is non-empty and its first character is
                // not '#' (char 35). For example, "#guest" becomes "".
                LoginFields.displayName = displayName != null && !displayName.isEmpty() && displayName.charAt(0) != 35 ? displayName : "";
                // An unset property parses as false, so the flag stays as it was.
                if (Boolean.parseBoolean(System.getProperty("jagex.disableBouncyCastle"))) {
                    client.bouncyCastleDisabled = true;
                }

                // A preset of -1 means none was chosen. It becomes 0 when the client has neither a
                // session nor an account, and 5 otherwise.
                if (Client.preset == -1) {
                    if (!client.hasSession() && !client.hasAccount()) {
                        Client.preset = 0;
                    } else {
                        Client.preset = 5;
                    }
                }

                client.start();
            } catch (RuntimeException e) {
                failure = e;
                break init;
            }

            Client current = this.client;
            Objects.requireNonNull(current);
            if (current == GameLoop.instance && !GameLoop.shutdownDone) {
                RequestWorker start = GameLoop.systemInfo;
            }
            return;
        }
        // tag the failure with the init stage before rethrowing it
        ClientException error;
        // A ClientException gets " client.init()" appended to its context; any other exception is
        // wrapped in a new ClientException.
        if (failure instanceof ClientException) {
            error = (ClientException) failure;
            error.context = error.context + " client.init()";
        } else {
            error = new ClientException(failure);
        }
        throw error;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();

        gestureDetector = new GestureHandler(this, this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Display cutout insets exist only from API 28 (P) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                cutoutInsets = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
            }
        }
    }

    public final void onPause() {
        super.onPause();
        // Pausing sets the stopped flag on the shared task runner, if there is one, and onResume
        // clears it again.
        TaskRunner taskQueue = DelayFadeTask.taskQueue;
        if (taskQueue != null) {
            taskQueue.stopped = true;
        }
    }

    public final void onResume() {
        super.onResume();
        TaskRunner taskQueue = DelayFadeTask.taskQueue;
        if (taskQueue != null) {
            taskQueue.stopped = false;
        }
        // The system bars can come back while the activity is paused, so they are hidden again on
        // resume.
        hideSystemUi();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or the notification shade, hides the bars
        // again.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @SuppressLint("NewApi")
    public final void hideSystemUi() {
        // Sticky immersive mode hides both status and navigation bars. The layout flags keep the
        // content laid out as if the bars were absent, so it does not jump when they briefly
        // reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and above the short-edges mode lets content extend into the cutout area
            // along the short screen edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    public final void scheduleResize() {
        // Resizing is posted so that it runs on the UI thread.
        runOnUiThread(new ResizeTask(this));
    }

    public final void scheduleRefresh() {
        // Refreshing is posted so that it runs on the UI thread.
        runOnUiThread(new RefreshTask(this));
    }
}
