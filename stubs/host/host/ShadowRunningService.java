// Stand-in for the system's side of startService(): Robolectric only records the intents, while the
// system hands each to the running service's onStartCommand. This shadow of Service keeps the
// running instances so that Host.deliverStartedServices can do that.
package host;

import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;

@Implements(Service.class)
public class ShadowRunningService extends ShadowService {

    static final Map<String, Service> running = new HashMap<>();

    @RealObject
    private Service service;

    @Implementation
    protected void onCreate() {
        running.put(service.getClass().getName(), service);
    }

    @Override
    @Implementation
    protected void onDestroy() {
        running.remove(service.getClass().getName());
        super.onDestroy();
    }

    @Resetter
    public static void reset() {
        running.clear();
    }
}
