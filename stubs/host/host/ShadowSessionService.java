// Stand-in for the device's media session service, which Robolectric fakes: it carries a
// MediaController's commands and transport controls to the MediaSession of the same token, on the
// session's handler, and the session's metadata back to its controllers. (Playback state already
// travels in process, over the support library's own session binder.)
package host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ShadowSessionService {

    interface Call {
        void on(MediaSession.Callback callback);
    }

    private static final List<Session> sessions = new ArrayList<>();
    private static final List<Controller> controllers = new ArrayList<>();

    @Resetter
    public static void reset() {
        sessions.clear();
        controllers.clear();
    }

    private static Session sessionFor(MediaSession.Token token) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).session.getSessionToken().equals(token)) return sessions.get(i);
        }
        return null;
    }

    private static void call(MediaSession.Token token, final Call call) {
        final Session session = sessionFor(token);
        if (session == null || session.callback == null) return;
        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (session.callback != null) call.on(session.callback);
            }
        });
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession session;
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sessions.add(this);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            for (Controller controller : new ArrayList<>(controllers)) {
                if (sessionFor(controller.token) == this) controller.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void release() {
            sessions.remove(this);
            callback = null;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        MediaSession.Token token;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            this.token = token;
            Session session = sessionFor(token);
            if (session != null) setMetadata(session.metadata);
            controllers.add(this);
        }

        @Implementation
        protected void sendCommand(final String command, final Bundle args, final ResultReceiver cb) {
            call(token, new Call() {
                @Override
                public void on(MediaSession.Callback callback) {
                    callback.onCommand(command, args, cb);
                }
            });
        }
    }

    /**
     * Only play, pause, skipToNext and skipToPrevious are carried to the session here. The system
     * also delivers the other transport controls, such as stop and seekTo, to the session's
     * callback.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject
        MediaController.TransportControls controls;

        private MediaSession.Token token() {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            return controller.getSessionToken();
        }

        @Implementation
        protected void play() {
            call(token(), new Call() {
                @Override
                public void on(MediaSession.Callback callback) {
                    callback.onPlay();
                }
            });
        }

        @Implementation
        protected void pause() {
            call(token(), new Call() {
                @Override
                public void on(MediaSession.Callback callback) {
                    callback.onPause();
                }
            });
        }

        @Implementation
        protected void skipToNext() {
            call(token(), new Call() {
                @Override
                public void on(MediaSession.Callback callback) {
                    callback.onSkipToNext();
                }
            });
        }

        @Implementation
        protected void skipToPrevious() {
            call(token(), new Call() {
                @Override
                public void on(MediaSession.Callback callback) {
                    callback.onSkipToPrevious();
                }
            });
        }
    }
}
