package com.brivano.android;

import android.app.Application;
import android.content.Context;

import com.brivano.android.account.AccountDao;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Dependencies;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the tests share: an empty server and services for each test, a registered user, and
 * letting the posted callbacks (server answers, background tasks) run.
 */
public final class TestSupport {

    /** The app's background tasks run one at a time on one thread, counted so that idle can wait for them. */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    private TestSupport() {
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the in-memory server and rebuilds the services, as a new install would see them. */
    public static void freshInstall() {
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.reset();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            backgroundTasks.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
        Dependencies.INSTANCE.clearDependecies();
        Dependencies.INSTANCE.init(context());
        // The server publishes the app's latest version; the main screen reads it.
        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", "1.0.0");
        FirebaseDatabase.getInstance().getReference("PROD/version_latest").setValue(version);
    }

    /** A user registered on the server (PROD/users, PROD/mobile_numbers). */
    public static void serverUser(String uid, String name, String phoneNumber) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", name);
        user.put("phonenumber", phoneNumber);
        user.put("image", "");
        user.put("status", "");
        FirebaseDatabase.getInstance().getReference("PROD/users").child(uid).setValue(user);
        Map<String, Object> number = new HashMap<>();
        number.put("uid", uid);
        FirebaseDatabase.getInstance().getReference("PROD/mobile_numbers").child(phoneNumber + "_brivano").setValue(number);
        idle();
    }

    /** This device's own account, registered on the server too. */
    public static void signedIn(String uid, String name, String phoneNumber) {
        serverUser(uid, name, phoneNumber);
        Account account = new Account();
        account.setAccountId(uid);
        account.setFullName(name);
        account.setPhoneNumber(phoneNumber);
        account.setEmail("");
        account.setImage("");
        account.setCountryCode("44");
        account.setCountryName("United Kingdom");
        new AccountDao(context()).insertAccount(account);
    }

    /** What the server holds at this path, as a one-time read answers it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Runs what is posted to the main looper, and background tasks, until all is quiet. As on a
     * quick device, background tasks finish before the main looper runs what they posted.
     */
    public static void idle() {
        for (int i = 0, waits = 0; i < 20 || (backgroundTasks.get() > 0 && waits < 1000); i++) {
            for (; backgroundTasks.get() > 0 && waits < 1000; waits++) {
                sleep();
            }
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
