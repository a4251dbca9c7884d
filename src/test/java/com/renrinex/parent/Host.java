package com.renrinex.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginGoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.SchoolApiServer;

/**
 * The steps the tests share: the school API stand-in on this machine with the sample data, a stored
 * login, and a person's use of the running app (tap, type, wait for the answer), with the screens
 * that the app starts and finishes followed as the system would.
 */
public final class Host {

    /** The sample's accounts (stubs/server/sample), all with the password 123456. */
    public static final String PARENT = "13800000001";
    public static final String TEACHER = "13900000002";
    public static final String STUDENT = "13700000003";

    private static SchoolApiServer server;
    private static final List<Activity> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> how = new ArrayList<>();
    private static final List<Intent> outside = new ArrayList<>();

    private Host() {
    }

    /** Starts the stand-in once per JVM (http 80, https 443 on -Dstandin.address) and gives it this data. */
    public static SchoolApiServer server(String dataFile) throws Exception {
        Path data = Paths.get(dataFile);
        if (server == null) {
            server = SchoolApiServer.start(data, 80, 443, Paths.get(System.getProperty("standin.keystore")),
                    "changeit".toCharArray());
        } else {
            server.load(data);
        }
        server.clearRequests();
        return server;
    }

    /** The stand-in with the sample data of the start command. */
    public static SchoolApiServer sample() throws Exception {
        return server("stubs/server/sample");
    }

    /**
     * Starts the app from WelcomeActivity as a person who logged in on the log-in screens before
     * (phone: one of the sample's accounts; null: nothing stored), lets the splash pass and returns
     * the home it lands on. The stand-in keeps the requests from WelcomeActivity on.
     */
    public static Activity start(String phone) throws Exception {
        sample();
        stack.clear();
        how.clear();
        outside.clear();
        BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        if (phone != null) {
            LoginGoActivity go = Robolectric.buildActivity(LoginGoActivity.class).setup().get();
            ((EditText) go.findViewById(R.id.edit_login_go_id)).setText(phone);
            ((EditText) go.findViewById(R.id.edit_login_go_pwd)).setText("123456");
            click(go.findViewById(R.id.btn_login_go_login));
            if (!idleUntil(go::isFinishing)) throw new AssertionError("log-in of " + phone + " did not finish");
            while (shadowOf(go).getNextStartedActivityForResult() != null) {
                // what the log-in started is not part of this start
            }
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the same starts, without their request codes
        }
        server.clearRequests();
        freshFileProvider();
        stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        how.add(null);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        until(() -> !(top() instanceof WelcomeActivity));
        return top();
    }

    /** Starts a screen by intent, as the system or another app would, on top of what is open. */
    public static Activity open(Intent intent) throws Exception {
        if (server == null) sample();
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get());
        how.add(null);
        settle();
        return top();
    }

    /** The screen on top. */
    public static Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** Taps the shown view with this id on the top screen or a dialog or pop-up over it. */
    public static Activity tap(int id) throws Exception {
        return tap(find(id));
    }

    /** Taps the shown view whose text is exactly this, once it shows. */
    public static Activity text(String words) throws Exception {
        View[] view = new View[1];
        until(() -> {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0 && view[0] == null; i--) view[0] = findText(roots.get(i), words);
            return view[0] != null;
        });
        if (view[0] == null) throw new AssertionError("no shown text " + words + " on " + screen());
        return tap(view[0]);
    }

    /** Taps row N of the list (AdapterView or RecyclerView) with this id. */
    public static Activity item(int listId, int index) throws Exception {
        View list = find(listId);
        Thread.sleep(350);
        if (list instanceof AdapterView) {
            AdapterView<?> rows = (AdapterView<?>) list;
            View row = rows.getChildAt(index - rows.getFirstVisiblePosition());
            rows.performItemClick(row, index, rows.getItemIdAtPosition(index));
        } else {
            ((ViewGroup) list).getChildAt(index).performClick();
        }
        settle();
        return top();
    }

    /** Taps as a person would: the view or its nearest clickable parent, or the list row it sits in. */
    public static Activity tap(View view) throws Exception {
        Thread.sleep(350); // xUtils drops a second tap that comes within 300 ms of the last
        View at = view;
        while (at != null) {
            ViewParent parent = at.getParent();
            if (at.hasOnClickListeners() || at instanceof CompoundButton || at.isClickable() && at != view) {
                at.performClick();
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                break;
            }
            at = parent instanceof View ? (View) parent : null;
        }
        if (at == null) view.performClick();
        settle();
        return top();
    }

    /** Puts the words into the shown EditText with this id. */
    public static void type(int id, String words) throws Exception {
        ((EditText) find(id)).setText(words);
    }

    /** Presses back on the top screen. */
    public static Activity back() throws Exception {
        top().onBackPressed();
        settle();
        return top();
    }

    /**
     * Lets the app run (answers, started and finished screens) until the condition holds or ten
     * seconds of the app's clock pass; the stand-in's answers get at least six real seconds, as a
     * loaded machine needs.
     */
    public static boolean until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            settle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(60);
        }
        return false;
    }

    /** Waits until a screen of this class is on top and returns it. */
    public static <T extends Activity> T await(Class<T> type) throws Exception {
        if (!until(() -> type.isInstance(top()))) {
            throw new AssertionError("expected " + type.getSimpleName() + ", on " + screen());
        }
        return type.cast(top());
    }

    /** Waits until the stand-in got a request of this service and returns the latest one (null if none came). */
    public static SchoolApiServer.Request request(String service) throws Exception {
        until(() -> last(service) != null);
        return last(service);
    }

    private static SchoolApiServer.Request last(String service) {
        SchoolApiServer.Request found = null;
        for (SchoolApiServer.Request request : server.requests()) if (request.service.equals(service)) found = request;
        return found;
    }

    /** Waits until a shown view on the top screen or over it has exactly this text. */
    public static boolean shows(String words) throws Exception {
        return until(() -> {
            for (View root : roots()) if (findText(root, words) != null) return true;
            return false;
        });
    }

    /** Waits until the latest toast says this. */
    public static boolean toast(String words) throws Exception {
        return until(() -> words.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts a small picture into the device's Pictures folder, where the photo pickers find it. */
    public static File photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath()); // Pictures lies in it, as on a device
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the view as a person would: xUtils drops a second tap that comes within 300 ms of the last. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts shown on the top screen and over it, a line each with its view id: for a failing test's message. */
    public static String screen() {
        StringBuilder texts = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        for (View root : roots()) collect(root, texts);
        return texts.append("toast: ").append(ShadowToast.getTextOfLatestToast()).toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append((view.getId() >>> 24) == 0x7f
                    ? "  [" + view.getResources().getResourceEntryName(view.getId()) + "]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the looper a little; opens the screens the app started, closes the finished ones handing their result down. */
    private static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        while (stack.size() > 1 && top().isFinishing()) {
            Activity done = stack.remove(stack.size() - 1);
            closeWindow(done);
            ShadowActivity.IntentForResult opened = how.remove(how.size() - 1);
            if (opened != null && opened.requestCode >= 0) {
                shadowOf(top()).receiveResult(opened.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // every start is logged twice, with and without its request code, the newest last
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) started.add(0, next);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the same starts
        }
        for (ShadowActivity.IntentForResult forResult : started) {
            Class<?> type;
            try {
                type = forResult.intent.getComponent() == null ? null : Class.forName(forResult.intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
            if (type == null || !Activity.class.isAssignableFrom(type)) { // started outside the app
                outside.add(forResult.intent);
                continue;
            }
            if ((forResult.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                stack.clear();
                how.clear();
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                closeWindow(stack.remove(stack.size() - 1));
                how.remove(how.size() - 1);
            }
            stack.add(Robolectric.buildActivity(type.asSubclass(Activity.class), forResult.intent).setup().get());
            how.add(forResult);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!started.isEmpty()) settle();
    }

    /** The shown view with this id on the top screen or over it, once it shows. */
    public static View find(int id) throws Exception {
        View[] view = new View[1];
        until(() -> {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0 && view[0] == null; i--) view[0] = findShown(roots.get(i), id);
            return view[0] != null;
        });
        if (view[0] != null) return view[0];
        throw new AssertionError("no shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " on " + screen());
    }

    /** The top screen's window, then the shown windows over it (dialogs, pop-ups). */
    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        View mine = top().getWindow().getDecorView();
        roots.add(mine);
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            @SuppressWarnings("unchecked") List<View> all = new ArrayList<>((List<View>) views.get(instance));
            for (int i = all.indexOf(mine) + 1; i > 0 && i < all.size(); i++) if (all.get(i).isShown()) roots.add(all.get(i));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String words) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Takes a finished screen's window away, as the system does, so that its views are no longer found. */
    private static void closeWindow(Activity done) {
        View decor = done.getWindow().peekDecorView();
        if (decor != null && decor.isAttachedToWindow()) done.getWindowManager().removeViewImmediate(decor);
    }

    /** Drags the content of this pull-to-refresh layout up from its end, as a person asks for the next page. */
    public static void pullUp(int refreshId) throws Exception {
        ViewGroup layout = (ViewGroup) find(refreshId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View content = layout.getChildAt(i);
            for (int n = 0; n < 50 && content.canScrollVertically(1); n++) content.scrollBy(0, 2000);
        }
        float step = layout.getResources().getDisplayMetrics().density * 40;
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f + step * 2;
        long at = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(at, at + i * 20, actions[i], x, y - step * Math.min(i, 3), 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** FileProvider keeps its roots per authority for the JVM; each test has its own folders. */
    private static void freshFileProvider() throws Exception {
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the app of this name in the teacher home's "my apps" grid, expanding the grid by its "更多" tile. */
    public static Activity teacherApp(String name) throws Exception {
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) find(R.id.ryr_app_system);
        until(() -> grid.getAdapter().getItemCount() == 12);
        tap(findText(grid, "更多"));
        until(() -> grid.getAdapter().getItemCount() > 12);
        return text(name);
    }

    /** The latest intent the app handed to the system for another app (dialler, browser, camera), or null. */
    public static Intent outside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** Scrolls the list with this id down, as a person swipes, until a row with this text shows. */
    public static void reveal(int listId, String words) throws Exception {
        View list = find(listId);
        for (int i = 0; i < 100 && findText(list, words) == null; i++) {
            scrollBy(list, list.getHeight() / 2);
            settle();
            Thread.sleep(20);
        }
        if (findText(list, words) == null) throw new AssertionError("no row " + words + " on " + screen());
    }

    private static void scrollBy(View list, int dy) {
        if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(dy);
        } else if (list.canScrollVertically(1)) {
            list.scrollBy(0, dy);
        }
    }

    /** Turns the wheels of the picker on screen to these values, one wheel after another, as a finger would. */
    public static void turn(int... values) throws Exception {
        List<NumberPicker> wheels = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        for (int i = 0; i < values.length; i++) set.invoke(wheels.get(i), values[i], true);
        settle();
    }

    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The values the chart with this id was handed, of one of its data sets (none before it got data). */
    public static List<Float> chart(int id, int set) {
        try {
            Field data = Chart.class.getDeclaredField("data");
            data.setAccessible(true);
            ChartData chartData = (ChartData) data.get(find(id));
            List<Float> values = new ArrayList<>();
            if (chartData != null) for (Entry entry : chartData.sets.get(set).entries) values.add(entry.getY());
            return values;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks for the next page as pullUp does, once a running refresh has ended; then waits for the new rows and scrolls to them. */
    public static void more(int refreshId) throws Exception {
        ViewGroup layout = (ViewGroup) find(refreshId);
        until(() -> { // a refresh or load that is still running shows its header or footer
            for (int i = 1; i < layout.getChildCount(); i++) if (layout.getChildAt(i).getVisibility() == View.VISIBLE) return false;
            return true;
        });
        View list = layout.getChildAt(0);
        int rows = list instanceof android.support.v7.widget.RecyclerView
                ? ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount() : -1;
        pullUp(refreshId);
        if (rows >= 0) until(() -> ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount() != rows);
        for (int n = 0; n < 50 && list.canScrollVertically(1); n++) {
            list.scrollBy(0, list.getHeight());
            settle();
        }
    }

    /** On the photo picker: taps its first photo, then 完成. */
    public static Activity pickPhoto() throws Exception {
        await(me.iwf.photopicker.PhotoPickerActivity.class);
        List<View> grids = new ArrayList<>();
        grids.add(top().getWindow().getDecorView());
        while (!(grids.get(0) instanceof android.widget.GridView)) {
            View at = grids.remove(0);
            if (at instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) at).getChildCount(); i++) grids.add(((ViewGroup) at).getChildAt(i));
            if (grids.isEmpty()) throw new AssertionError("no photos on " + screen());
        }
        View grid = grids.get(0);
        until(() -> ((ViewGroup) grid).getChildCount() > 0);
        tap(((ViewGroup) grid).getChildAt(0));
        return text("完成");
    }

    /** Answers the latest screen of another app (system crop, camera) started with this action, as that app would. */
    public static Activity answer(String action, int resultCode, Intent data) throws Exception {
        until(() -> outside.stream().anyMatch(started -> action.equals(started.getAction())));
        for (int i = outside.size() - 1; i >= 0; i--) {
            Intent started = outside.get(i);
            if (action.equals(started.getAction())) {
                outside.remove(i);
                shadowOf(top()).receiveResult(started, resultCode, data);
                settle();
                return top();
            }
        }
        throw new AssertionError("no " + action + " started on " + screen());
    }

    /** Waits until the stand-in got a request of this service with this parameter value, whatever came after it, and returns the latest such one. */
    public static SchoolApiServer.Request request(String service, String key, String value) throws Exception {
        until(() -> last(service, key, value) != null);
        return last(service, key, value);
    }

    private static SchoolApiServer.Request last(String service, String key, String value) {
        SchoolApiServer.Request found = null;
        for (SchoolApiServer.Request request : server.requests()) {
            if (request.service.equals(service) && value.equals(request.params.get(key))) found = request;
        }
        return found;
    }
}
