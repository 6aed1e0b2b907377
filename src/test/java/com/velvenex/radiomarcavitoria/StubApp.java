/*
 * Runs the real app start inside Robolectric against a local HTTP server. base finds or starts the
 * server, and prepare redirects the settings and clears the singletons. launch builds
 * PlayerService and MainActivity, and settle waits until the background AsyncTasks and the main
 * looper go quiet. launch calls prepare before anything touches the Application.
 */
package com.velvenex.radiomarcavitoria;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;

import com.velvenex.radiomarcavitoria.helpers.AdsHelper;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;
import com.velvenex.radiomarcavitoria.helpers.rest.RESTHelper;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;
import com.velvenex.radiomarcavitoria.modules.player.Player;
import com.velvenex.radiomarcavitoria.modules.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as Android would, against the stand-ins in stubs/ served by python3 -m http.server.
 * Test classes that use it take @LazyApplication(ON), so the settings are in place before
 * RadioApplication.onCreate runs.
 */
public class StubApp {

    /** The data sources given to the MediaPlayer stand-in, in order. */
    public static final List<DataSource> played = new ArrayList<>();

    /**
     * The PlayerService built by the latest launch, which is the same object MainActivity binds
     * to.
     */
    public static PlayerService service;

    /**
     * The stub server's address: the "stub" system property, or a server started here once.
     */
    public static String base() throws Exception {
        if (System.getProperty("stub") == null) {
            int port;
            // Binding port 0 lets the OS pick a free port, which is released again right away so
            // the server can take it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1",
                    String.valueOf(port), "--directory", new File("stubs").getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls until the server accepts a connection, trying 101 times at 50 ms intervals,
            // about 5 s in total, after which the last connection error is thrown.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i == 100) throw e;
                    Thread.sleep(50);
                }
            }
            // Stored as the property so that later calls in the same JVM reuse this server instead
            // of starting another.
            System.setProperty("stub", "http://127.0.0.1:" + port + "/");
        }
        return System.getProperty("stub");
    }

    /**
     * Points the settings at the given server, clears what an earlier start left, and lets every
     * source play on the MediaPlayer stand-in.
     */
    public static void prepare(String base) throws Exception {
        ConstantsHelper.ISPOT_BASE_URL = base + "ws/";
        // Keeps only what follows the last slash of the configured podcasts address, so an address
        // ending in /X becomes base followed by X.
        ConstantsHelper.podcastsURL = base + ConstantsHelper.podcastsURL.substring(ConstantsHelper.podcastsURL.lastIndexOf('/') + 1);
        ConstantsHelper.podcastsURL_base = base;
        // After this, each getInstance builds a fresh object, so PodcastsHelper, for example,
        // reads its pages again.
        forget(ConstantsHelper.class, AdsHelper.class, RESTHelper.class, PodcastsHelper.class, Player.class);
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            // Every source reports a duration of 60000 ms and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /**
     * Drops the shared instances, as a new start of the app would.
     */
    public static void forget(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Starts the app at its launcher activity, with PlayerService there to bind, and waits for the
     * start-up fetches.
     */
    public static MainActivity launch(String base) throws Exception {
        // This must come first, because the settings have to change before the Application, and
        // with it the start-up fetches, is created.
        prepare(base);
        service = Robolectric.buildService(PlayerService.class).create().get();
        // Registers this service's binder for the component, so MainActivity's bindService
        // connects to this same object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until no AsyncTask is left and the looper is idle (at most 20 s).
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        // A round counts as quiet when no pool task is active or queued and the looper is idle.
        // Three quiet rounds in a row end the wait, and any busy round resets the count to 0,
        // because a finishing task posts to the looper and that post can start another task.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
