/*
 * Records named checkpoints, each holding a wall-clock time and the device's available memory, but
 * only when the installed package carries one particular signing certificate, which the static
 * initializer checks once. start, point and stop share one map keyed by benchmark name and lock on
 * it: start creates or replaces an entry, point overwrites its time and memory, and stop discards
 * it. The no-argument overloads take the name from the calling method via the stack trace. The
 * debug, warn and error overloads pass down to the tag-taking versions, all gated on the same
 * flag.
 */
package com.rentafen.android.haozu.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.rentafen.android.haozu.RentafenApp;

import java.util.HashMap;
import java.util.Map;

public class Benchmark {

    public static final String BENCHMARK_TAG = "benchmark";
    /**
     * Frame of the caller of a public overload: frame 0 is defaultName, frame 1 the Benchmark
     * method that called it, and frame 2 the code that called that method.
     */
    private static final int STACK_TRACE_INDEX = 2;

    /**
     * Created only when the signature check passes, so every use sits behind an isDebugBuild test.
     */
    private static Map<String, BenchmarkEntry> sBenchmarks;
    private static Application sApplication;

    public static final String DEFAULT_TAG = "rentafen";
    public static boolean isDebugBuild;
    private static final int DEBUG_SIGNATURE_HASH = 1669985077;

    static {
        // Runs at class load, so the application instance must already exist; any certificate
        // whose hash equals the constant turns benchmarking on, and a missing package leaves it
        // off.
        sApplication = RentafenApp.getInstance();
        PackageManager pm = sApplication.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    sApplication.getPackageName(), PackageManager.GET_SIGNATURES);
            isDebugBuild = false;
            for (Signature sig : packageInfo.signatures) {
                int hashCode = sig.hashCode();
                if (hashCode == DEBUG_SIGNATURE_HASH) {
                isDebugBuild = true;
				}
            }
        } catch (PackageManager.NameNotFoundException e) {
            isDebugBuild = false;
        }
        if (isDebugBuild) {
            sBenchmarks = new HashMap<String, BenchmarkEntry>();
        }
    }
    
    public static void start() {
        if (isDebugBuild) {
            String benchmarkName = defaultName();
            if (benchmarkName != null) {
                start(benchmarkName);
            }
        }
    }
    
    /**
     * Removes any previous entry under the same name and stores a fresh one, so calling start
     * twice restarts the measurement instead of keeping the first time.
     */
    public static void start(String benchmarkName) {
        if (isDebugBuild) {
            synchronized (sBenchmarks) {
                sBenchmarks.remove(benchmarkName);
                BenchmarkEntry entry = new BenchmarkEntry(
                        System.currentTimeMillis(), getAvailMem());
                sBenchmarks.put(benchmarkName, entry);
            }
        }
    }

    public static void point(Object message) {
        if (isDebugBuild) {
            String benchmarkName = defaultName();
            if (benchmarkName != null) {
                point(message, benchmarkName);
            }
        }
    }

    /**
     * Names that were never started, or were already stopped, are ignored; otherwise the entry's
     * time and memory are replaced by the current readings.
     */
    public static void point(Object message, String benchmarkName) {
        if (isDebugBuild) {
            synchronized (sBenchmarks) {
                BenchmarkEntry entry = sBenchmarks.get(benchmarkName);
                if (entry != null) {
                    long now = System.currentTimeMillis();
                    long availMem = getAvailMem();
                    entry.time = now;
                    entry.availMem = availMem;
                }
            }
        }
    }

    public static void stop() {
        if (isDebugBuild) {
            String benchmarkName = defaultName();
            if (benchmarkName != null) {
                stop(benchmarkName);
            }
        }
    }

    /**
     * Drops the entry, so a later point with this name has no effect until start is called again.
     */
    public static void stop(String benchmarkName) {
        if (isDebugBuild) {
            synchronized (sBenchmarks) {
                BenchmarkEntry entry = sBenchmarks.get(benchmarkName);
                if (entry != null) {
                    sBenchmarks.remove(benchmarkName);
                }
            }
        }
    }

    /**
     * Asks ActivityManager for the device-wide available memory in bytes, not the heap of this
     * process.
     */
    private static long getAvailMem() {
        ActivityManager am = (ActivityManager) sApplication
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    private static class BenchmarkEntry {
        public long time;
        public long availMem;

        public BenchmarkEntry(long time, long mem) {
            this.time = time;
            this.availMem = mem;
        }
    }

    public static void debug() {
        if (isDebugBuild) {
            debug(defaultName());
        }
    }

    public static void debug(Object o) {
        if (isDebugBuild) {
            debug(DEFAULT_TAG, o);
        }
    }

    public static void debug(String tag, Object o) {
        if (isDebugBuild) {
        }
    }

    public static void warn(Object o) {
        if (isDebugBuild) {
            warn(DEFAULT_TAG, o);
        }
    }

    public static void warn(String tag, Object o) {
        if (isDebugBuild) {
        }
    }

    public static void error(Object o) {
        if (isDebugBuild) {
            error(DEFAULT_TAG, o);
        }
    }

    public static void error(String tag, Object o) {
        if (isDebugBuild) {
        }
    }

    /**
     * Strings pass through unchanged; any other object uses toString, and if that throws, the
     * exception's own text is returned, so a null argument yields the NullPointerException
     * description instead of failing.
     */
    private static String parseMessage(Object o) {
        String msg;
        if (o instanceof String) {
            msg = (String) o;
        } else {
            try {
                msg = o.toString();
            } catch (Exception e) {
                msg = e.toString();
            }
        }
        return msg;
    }

    /**
     * Builds a name from the simple class name and method of the caller's caller. For example, a
     * call from com.example.ui.Foo.bar through start() gives "Foo#bar"; when the stack is too
     * shallow it returns null and the callers skip their work.
     */
    private static String defaultName() {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        if (traces.length > STACK_TRACE_INDEX) {
            StringBuilder name = new StringBuilder(traces[STACK_TRACE_INDEX]
                    .getClassName());
            int index = name.lastIndexOf(".");
            if (index != -1) {
                name.delete(0, index + 1);
            }
            name.append("#")
                    .append(traces[STACK_TRACE_INDEX].getMethodName());
            if (name.length() > 1) {
                return name.toString();
            }
        }
        return null;
    }

}
