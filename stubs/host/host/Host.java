// Stand-in for what the system sets up for a run: the media provider with the scanned music,
// the granted storage permissions, and no advertising-id service.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Host {
    private Host() {
    }

    /** Sets up the "media" provider, scans musicFolder into it and grants storage access. */
    public static MediaStoreProvider start(File musicFolder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(musicFolder);
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(application);
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this the Audience Network SDK ends in an NPE on the main looper.
        shadow.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The system delivers a broadcast sent to a receiver of the manifest; Robolectric only to registered ones.
        try {
            for (ActivityInfo receiver : application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                application.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).newInstance(), new IntentFilter());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return provider;
    }

    /**
     * Hands each intent given to startService (by the app, a PendingIntent or an alarm) to the
     * running service, creating the service when none runs, as the system does.
     */
    public static void deliverStartedServices() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = ShadowRunningService.running.get(name);
            if (service == null) {
                service = Robolectric.buildService(application.getClassLoader().loadClass(name).asSubclass(Service.class), intent)
                        .create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Copies the repo's samples/ folder tree into dest and returns dest. */
    public static File copySamples(File dest) {
        try {
            copy(new File("samples"), dest);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dest;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
