package com.telradex.android.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Debug;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

/**
 * Register/deregister Bitmaps to a related stack.
 * The Android API requires explicit bitmap freeing using {@link Bitmap#recycle() }
 * while Java is garbage collected.  Managing the lifecycle of bitmaps
 * will keep the memory foot print low, and reduce the chance for OutOfMemory errors.<br/>
 * Leak Prevention<br/>
 * Freeing Android Bitmaps is like closing open files:
 * if there are open files it's easy to discover where to close them;
 * but small overlooked files sum up and exhaust all system resources.  <br/>
 * One policy to get around the problem is to add an additional bookkeeping mechanism (keeping track of the files),
 * making sure to close all the files at shutdown.
 * Usage:<br/>
 * <ol>
 * <li>After you create a Bitmap instance replace the call with one of the create methods of this class;</li>
 * <li>call BitmapManager#openManager on activity start (on onCreate());</li>
 * <li>call BitmapManager#closeManager on activity stop (on onDestroy());</li>
 * <li>call BitmapManager#recycleBitmap when a bitmap is no longer useful.</li>
 * </ol>
 * @see com.telradex.android.graphics.BitmapUtils
 */
public class BitmapManager {

    private static final FxLog log = LogFactory.getLogger(BitmapManager.class);

    // stacks of BitmapManagers, keyed by the activity class whose bitmaps they manage
    private static HashMap<Class<? extends Activity>, Stack<BitmapManager>> activityStacks;

    /**
     * The manager that trackBitmap adds to. openManager sets it to the manager it just pushed, and
     * setActiveManager sets it to the top of a stack.
     */
    private static BitmapManager activeManager;

    private BitmapManager() {
    }

    /**
     * creates a new manager instance on a stack of BitmapManager for the specified activity class.
     * @param activityClz
     */
    public static void openManager(Class<? extends Activity> activityClz) {

        if (log.isTraceEnabled())
            log.debug("Opening new manager for " + activityClz.getName());

        // Created only here, so closeManager, setActiveManager and dumpAllManagers need an earlier
        // openManager call.
        if (activityStacks == null)
            activityStacks = new HashMap<Class<? extends Activity>, Stack<BitmapManager>>();

        Stack<BitmapManager> stack;

        // find right stack of managers
        if (activityStacks.containsKey(activityClz)) {
            stack = activityStacks.get(activityClz);
        }
        else {
            stack = new Stack<BitmapManager>();
            activityStacks.put(activityClz, stack);
        }

        // add a new manager on the stack
        activeManager = new BitmapManager();
        // Each open pushes a new manager, so repeated opens for the same class nest, and the
        // newest one receives new bitmaps.
        stack.push(activeManager);
        logMemoryStats();
    }

    /**
     * closes the latest BitmapManager in the stack for the specified activity class.
     * @param activityClz
     */
    public static void closeManager(Class<? extends Activity> activityClz) {

        if (log.isTraceEnabled())
            log.debug("Closing latest manager for " + activityClz.getName());

        // find stack for the activity
        Stack<BitmapManager> bitmapManagers = activityStacks.get(activityClz);

        // recycle the manager at top of the stack
        if (bitmapManagers != null) {
            // Only the newest manager is popped and its bitmaps recycled. The map entry is removed
            // only by a later close that finds the stack already empty.
            if (bitmapManagers.size() > 0) {
                BitmapManager bitmapManager = bitmapManagers.pop();
                bitmapManager.consumeAllBitmaps2();
            }
            else {
                activityStacks.remove(activityClz);
            }
        }
        logMemoryStats();
    }

    public static void setActiveManager(Class<? extends Activity> activityClz) {

        if (log.isTraceEnabled())
            log.debug("Setting active manager for " + activityClz.getName());

        Stack<BitmapManager> bitmapManagers = activityStacks.get(activityClz);
        if (bitmapManagers == null) {
            throw new IllegalStateException("No manager left open for " + activityClz.getName());
        }

        // peek() throws EmptyStackException if every manager for this class has been closed.
        activeManager = bitmapManagers.peek();

    }

    /**
     * @see android.graphics.Bitmap#createBitmap(android.graphics.Bitmap, int, int, int, int, android.graphics.Matrix, boolean)
     */
    public static Bitmap createTrackedBitmapWithMatrix(Bitmap src, int x, int y, int width, int height, Matrix m,
                                                       boolean filter) {

        Bitmap res;

        res = Bitmap.createBitmap(src, x, y, width, height, m, filter);
        // The bitmap is created before the active manager is checked, so a missing manager throws
        // after allocation.
        trackBitmap(res);

        return res;
    }

    /**
     * @see android.graphics.Bitmap#createBitmap(int, int, android.graphics.Bitmap.Config)
     */
    public static Bitmap createTrackedBitmap(int width, int height, Bitmap.Config config) {
        Bitmap res;

        res = Bitmap.createBitmap(width, height, config);
        trackBitmap(res);

        return res;
    }

    /**
     * @see android.graphics.Bitmap#createBitmap(android.graphics.Bitmap, int, int, int, int)
     */
    public static Bitmap createTrackedSubBitmap(Bitmap bmp, int x, int y, int width, int height) {
        Bitmap res;

        res = Bitmap.createBitmap(bmp, x, y, width, height);
        trackBitmap(res);

        return res;
    }

    /**
     * Adds a Bitmap to the active list of the active managers. This methods assumes your have already created
     * your Bitmap. </br>
     * It's handy when you don't want this class handle the creation of your Bitmap because it's taken from some other
     * source different from usual constructors or create methods.
     * @param bmp
     */
    public static synchronized void trackBitmap(Bitmap bmp) {
        // Throws IllegalStateException when no manager is active. Null and duplicate bitmaps are
        // stored as given; consumeAllBitmaps2 skips nulls.
        BitmapManager bitmapManager = getActiveManager();
        if (bitmapManager.bitmapStack == null) {
            bitmapManager.bitmapStack = new Stack<Bitmap>();
        }

        bitmapManager.bitmapStack.add(bmp);
    }

    public static synchronized void recycleBitmap(Bitmap bmp) {
        // Recycles even an untracked bitmap. Only the active manager's first matching entry is
        // removed, so a bitmap tracked by another manager stays in that stack.
        bmp.recycle();
        BitmapManager bitmapManager = getActiveManager();
        if (bitmapManager != null) {
            if (bitmapManager.bitmapStack != null) {
                bitmapManager.bitmapStack.remove(bmp);
            }
        }
    }

    public synchronized void consumeAllBitmaps2() {

        if (bitmapStack != null) {
            log.debug("BitmapManager#consumeAllBitmaps(): START");
            logMemoryStats();
            // Recycles in reverse order of tracking, newest first, and leaves the stack empty.
            while (!bitmapStack.isEmpty()) {
                Bitmap pop = bitmapStack.pop();
                log.debug("Recycling Bitmap: " + pop);
                if (pop != null) {
                    pop.recycle();
                }
            }
            log.debug("BitmapManager#consumeAllBitmaps(): END");
            logMemoryStats();
        }
    }

    private static BitmapManager getActiveManager() {
        if (activeManager == null)
            throw new IllegalStateException("No active BitmapManager set." + " Hint: did you call openManagerForActivity prior using this class?" + " Hint 2: Just use BaseActivity.");

        return activeManager;
    }

    private Stack<Bitmap> bitmapStack;


    private static void logMemoryStats() {
        log.debug("Runtime.maxMemory: " + Runtime.getRuntime().maxMemory() + ", Native heap size: " + Debug.getNativeHeapSize() + ", free: " + Debug.getNativeHeapFreeSize());
        log.debug("Free Java Heap: " + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().freeMemory()));
    }

    public static void dumpAllManagers() {
        logMemoryStats();
        // Throws NullPointerException if openManager has never run.
        Set<Class<? extends Activity>> keySet = activityStacks.keySet();
        for (Class<? extends Activity> clz : keySet) {
            log.debug("** activity " + clz.getName());
            Stack<BitmapManager> stack = activityStacks.get(clz);
            // Index 0 is the bottom of the stack, the oldest open manager.
            BitmapManager[] bitmapManagers = stack.toArray(new BitmapManager[stack.size()]);
            for (int i = 0; i < bitmapManagers.length; i++) {
                BitmapManager bitmapManager = bitmapManagers[i];
                if (bitmapManager != null && bitmapManager.bitmapStack != null) {
                    Bitmap[] bitmaps = bitmapManager.bitmapStack.toArray(new Bitmap[0]);
                    log.debug("**** bitmapMgr #" + i + ": " + bitmapManager);
                    for (int j = 0; j < bitmaps.length; j++) {
                        Bitmap bmp = bitmaps[j];
                        if (bmp != null) {
                            log.debug("***** bitmap #" + j + ": " + bmp.getWidth() + "x" + bmp.getHeight());
                        }
                    }
                }
                else {
                    log.debug("**** bitmapMgr #" + i + ": unused - " + bitmapManager);
                }
            }
        }
    }
}
