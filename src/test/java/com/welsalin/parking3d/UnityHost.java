package com.welsalin.parking3d;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android and Unity do it: sets up the manifest's providers, launches
 * MainActivity, then runs the calls file named by -Dcalls, one call a line:
 * {@code <class> <static method> [args...]}, where {@code activity} stands for
 * UnityPlayer.currentActivity, {@code null} for null and "..." quotes text; {@code wait N} lets the
 * main looper run N seconds. It prints each return value and each message that Unity receives.
 * Not a test: the suite's naming pattern leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private int unityMessagesShown;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "examples/calls.txt");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("MainActivity started; current activity: " + UnityPlayer.currentActivity);
        for (String line : Files.readAllLines(Paths.get(calls))) {
            List<String> words = new ArrayList<>();
            Matcher m = TOKEN.matcher(line.trim());
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words.get(0).equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words.get(1))));
            } else {
                Object result = call(words.get(0), words.get(1), words.subList(2, words.size()));
                if (result != NO_RESULT) {
                    System.out.println("  returned " + result);
                }
            }
            printUnityMessages();
        }
    }

    private static final Object NO_RESULT = new Object();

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

    private static Object convert(String text, Class<?> type) {
        if (text.equals("null")) return null;
        if (text.equals("activity")) return UnityPlayer.currentActivity;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** Lets posted work run (main looper and the plugin's callback threads), then prints what Unity got. */
    private void printUnityMessages() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; unityMessagesShown < logs.size(); unityMessagesShown++) {
            System.out.println("  Unity <- " + logs.get(unityMessagesShown).msg);
        }
    }
}
