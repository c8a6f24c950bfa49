/*
 * Runs a script of commands against the game inside one Robolectric test with no assertions and
 * prints a transcript. run registers every provider the manifest declares and starts MainActivity.
 * Then each line either advances the looper (wait), is performed by userAction, or becomes a
 * reflective static call through call and convert. After every line, printUnityMessages drains
 * work, opens started screens and prints new dialogs and log lines. State carried from line to
 * line: a stack of opened screens, a queue of screens to open, the last dialog printed, and how
 * far the log has been printed.
 */
package com.welsalin.parking3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android and Unity do it: sets up the manifest's providers, launches
 * MainActivity, then runs the calls file named by -Dcalls, one call a line:
 * {@code <class> <static method> [args...]}, where {@code activity} stands for
 * UnityPlayer.currentActivity, {@code null} for null and "..." quotes text; where a View is wanted,
 * the word becomes a view showing it. {@code wait N} lets the main looper run N seconds. The
 * user's part: {@code tap TEXT} taps the view showing (or described by) TEXT on top (a dialog,
 * else the top screen), {@code back} presses back there, {@code open CLASS} opens a screen of the
 * app, {@code background} and {@code foreground} leave and reopen the game, {@code network off|on}
 * drops and restores the network, {@code account pick|password|cancel} answers the sign-in account
 * picker (an account, a saved password, or cancel).
 * Screens of this app that the code starts are opened; other apps' intents are printed. It prints
 * each return value, each message that Unity receives and what the analytics stand-ins record.
 * Not a test: the suite's naming pattern leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * A token is either a double-quoted run, taken without its quotes and possibly empty, or a run
     * of non-space characters. So tap "Get reward" gives the two words tap and Get reward. An
     * unclosed quote falls into the second form and keeps its quote mark.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /**
     * These log tags are echoed in addition to Unity's.
     */
    private static final List<String> ANALYTICS = List.of("FirebaseAnalytics", "ThinkingData", "Crashlytics");
    /**
     * Index in ShadowLog's list up to which lines have already been printed, so each line is
     * printed at most once.
     */
    private int logsShown;
    private ActivityController<MainActivity> game;
    /**
     * Screens opened on top of the game, newest first; the game itself is never on this stack.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Intents queued by the open command, opened before any the app started itself.
     */
    private final List<Intent> startedScreens = new ArrayList<>();
    /**
     * The last dialog whose text was printed, so a dialog that stays up is reported only once.
     */
    private Dialog shownDialog;

    /**
     * Pops, prints as closed and destroys each finishing screen on top, and returns the first live
     * one, or the game when none is left. A finishing screen beneath a live one stays on the stack
     * until it surfaces.
     */
    private Activity topScreen() {
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            System.out.println("  screen " + screens.peek().get().getClass().getName() + " closed");
            screens.pop().pause().stop().destroy();
        }
        return screens.isEmpty() ? game.get() : screens.peek().get();
    }

    private boolean userAction(List<String> words) {
        // A showing dialog takes input ahead of any screen; the latest dialog counts only while it
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : topScreen().getWindow().getDecorView();
        switch (words.get(0)) {
            case "tap":
                View view = findByText(top, words.get(1));
                if (view == null) {
                    System.out.println("  nothing shows \"" + words.get(1) + "\"");
                } else {
                    // Climbs to the nearest clickable ancestor, so text inside a clickable row
                    // clicks the row; if none is clickable, the topmost view reached is clicked
                    // anyway.
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                return true;
            case "back":
                if (dialog != null && dialog.isShowing()) {
                    // cancel runs the dialog's cancel listener before dismissing it.
                    dialog.cancel();
                } else {
                    topScreen().onBackPressed();
                }
                return true;
            case "open":
                // This only queues the intent; the next openStartedScreens inside
                // printUnityMessages builds the screen.
                startedScreens.add(new Intent().setClassName(game.get(), words.get(1)));
                return true;
            case "background":
                // Only the game's controller moves; screens opened on top keep their state.
                game.pause().stop();
                return true;
            case "foreground":
                game.restart().start().resume();
                return true;
            case "network":
                ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                // on installs a connected Wi-Fi network; any other word, off included, removes the
                // network.
                shadowOf(cm).setActiveNetworkInfo(words.get(1).equals("on") ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED) : null);
                return true;
            case "account":
                // A sign-in must already have made a request; without one, request is null and the
                // command throws.
                ShadowActivity.IntentSenderRequest request = shadowOf(game.get()).getLastIntentSenderRequest();
                if (words.get(1).equals("pick")) {
                    // Sending the request starts the picker's activity, whose intent, taken from
                    // the application's started list, is returned as the result data.
                    request.send();
                    Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    shadowOf(game.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, picked);
                } else if (words.get(1).equals("password")) {
                    shadowOf(game.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                            new Intent().putExtra("stub.signin.password", "saved"));
                } else {
                    shadowOf(game.get()).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
                }
                return true;
            // Any other first word is not a user action, so run treats the line as a static call.
            default:
                return false;
        }
    }

    /**
     * Gathers the non-empty text of every TextView in the tree, depth first in child order, for
     * printing a dialog.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Matches shown text or a content description exactly. Children are searched last to first, so
     * among siblings the one drawn on top wins.
     */
    private static View findByText(View view, String text) {
        boolean shows = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        if ((shows || text.contentEquals(String.valueOf(view.getContentDescription()))) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screens of this app that were started, and prints the intents for other apps. */
    private void openStartedScreens() throws ClassNotFoundException {
        // The queued open intents are drained first, then the application's started activities one
        // at a time, until both run dry.
        Intent intent;
        while ((intent = startedScreens.isEmpty() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : startedScreens.remove(0)) != null) {
            ComponentName component = intent.getComponent();
            // Only an explicit component in this package becomes a screen; an implicit intent,
            // such as a store link, is printed instead.
            if (component != null && component.getPackageName().equals(game.get().getPackageName())) {
                System.out.println("  screen " + component.getClassName() + " " + intent.getExtras());
                // Each new screen is fully set up and pushed on top, where it becomes the target
                // of tap and back.
                screens.push(Robolectric.buildActivity(Class.forName(component.getClassName())
                        .asSubclass(Activity.class), intent).setup());
            } else {
                System.out.println("  started " + intent.getAction() + " " + intent.getDataString());
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The path comes from -Dcalls, relative to the working directory, and defaults to
        // examples/calls.txt.
        String calls = System.getProperty("calls", "examples/calls.txt");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        // A manifest with no providers gives null here. Each provider is created under its own
        // authority before MainActivity starts, as happens at application start on a device.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        game = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("MainActivity started; current activity: " + UnityPlayer.currentActivity);
        for (String line : Files.readAllLines(Paths.get(calls))) {
            List<String> words = new ArrayList<>();
            // Lines are trimmed and split by TOKEN; blank lines and lines whose first word starts
            // with # are skipped without being echoed.
            Matcher m = TOKEN.matcher(line.trim());
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words.get(0).equals("wait")) {
                // wait N advances the looper clock by N whole seconds; without N, get(1) throws
                // IndexOutOfBoundsException.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words.get(1))));
            } else if (!userAction(words)) {
                // A line that is neither wait nor a user action must name a class, a method and
                // its arguments; fewer than two words throws.
                Object result = call(words.get(0), words.get(1), words.subList(2, words.size()));
                if (result != NO_RESULT) {
                    System.out.println("  returned " + result);
                }
            }
            // This runs after every command, so each line's output sits directly under its echo.
            printUnityMessages();
        }
    }

    /**
     * A marker distinct from every value a method can return, null included. Void methods
     * therefore print nothing, while a method returning null prints "returned null".
     */
    private static final Object NO_RESULT = new Object();

    /**
     * Takes the first public static method, inherited ones included, with the right name and
     * argument count. getMethods returns them in no set order, so overloads with equal counts are
     * not told apart by type. An exception thrown by the method arrives wrapped in
     * InvocationTargetException.
     */
    private static Object call(String className, String methodName, List<String> args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            Object result = method.invoke(null, values);
            return method.getReturnType() == void.class ? NO_RESULT : result;
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
    }

    /**
     * The words null and activity are checked first, for any parameter type. Where a View is
     * wanted, the word becomes a TextView showing it. Then come the numeric and boolean parses,
     * and the raw text otherwise. So 3 becomes an int for an int parameter but stays "3" for a
     * String, and a boolean parameter is true only for the word true in any case.
     */
    private static Object convert(String text, Class<?> type) {
        if (text.equals("null")) return null;
        if (text.equals("activity")) return UnityPlayer.currentActivity;
        if (type == View.class) {
            TextView view = new TextView(UnityPlayer.currentActivity);
            view.setText(text);
            return view;
        }
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /**
     * Lets posted work run (main looper and the plugin's callback threads), then prints what Unity
     * got and what the analytics stand-ins recorded.
     */
    private void printUnityMessages() throws Exception {
        // Five rounds of draining the looper, sleeping 40 ms for other threads, and opening
        // started screens, since a new screen's setup can post more work or start further screens.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            openStartedScreens();
        }
        // Pops screens that finished during this line, so their closing is printed here.
        topScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once, the first time it is seen showing.
        if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("  dialog shows " + texts(dialog.getWindow().getDecorView()));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only lines added since the last call are printed; lines with other tags are skipped but
        // still counted.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("Unity")) {
                System.out.println("  Unity <- " + item.msg);
            } else if (ANALYTICS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
    }
}
