/*
 * An Android bound Service whose onBind hands every client the same static IQTPlayer.Stub
 * implementation. Each remote call on that stub is forwarded unchanged to the QTPlayer singleton,
 * so all clients drive one shared player. When all clients unbind, the service pauses and releases
 * that player. It returns true so Android calls onRebind for later binds.
 */
package fm.qingting.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import fm.qingting.DebugSwitch;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.player.QTPlayer;
import fm.qingting.sdk.player.aidl.IQTPlayer;
import fm.qingting.sdk.player.aidl.IQTPlayerHandler;

public class QTPlayerService extends Service{

    /**
     * Static, so the binder and the QTPlayer it forwards to outlive any one Service instance.
     */
    private static final Binder binder = new PlayerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called when new clients bind to the service after all of them had unbound.
     *
     * @param intent The Intent that was used to bind to this service.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugSwitch.logDebug(this, "unbind:"+intent);
        // Pausing before release follows the same order as the binder's release method below.
        QTPlayer.getInstance().pause();
        QTPlayer.getInstance().release();
        // Returning true asks Android to call onRebind, not onBind, when clients bind again.
        return true;
    }

    static class PlayerBinder extends IQTPlayer.Stub {
        private PlayerBinder() {}

        @Override
        public int getCurrentPosition() throws RemoteException {
            return QTPlayer.getInstance().getCurrentPosition();
        }

        @Override
        public int getDuration() throws RemoteException {
            return QTPlayer.getInstance().getDuration();
        }

        @Override
        public void init() throws RemoteException {
            try {
                // A QtException from prepare is only printed, so the remote caller sees init
                // succeed either way.
                QTPlayer.getInstance().prepare();
            } catch (QtException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void pause() throws RemoteException {
            QTPlayer.getInstance().pause();
        }

        @Override
        public void pauseNetworkRead() throws RemoteException {
            QTPlayer.getInstance().pauseRead();
        }

        @Override
        public void play() throws RemoteException {
            // The AIDL play call maps to QTPlayer.start.
            QTPlayer.getInstance().start();
        }

        @Override
        public void registerHandler(IQTPlayerHandler handler) throws RemoteException {
            // Events from the player go to whichever handler registered last, since setHandler
            // gets one handler per call.
            QTPlayer.getInstance().setHandler(handler);
        }

        @Override
        public void release() throws RemoteException {
            QTPlayer.getInstance().pause();
            QTPlayer.getInstance().release();
        }

        @Override
        public void seek(int msec) throws RemoteException {
            // Position is passed through in milliseconds with no range check here.
            QTPlayer.getInstance().seekTo(msec);
        }

        @Override
        public void setDataSource(String path) throws RemoteException {
            QTPlayer.getInstance().setDataSource(path);
        }

        @Override
        public void setDebugMode(boolean debug) throws RemoteException {
            DebugSwitch.setDebugMode(debug);
        }

        @Override
        public void setLooping(boolean looping) throws RemoteException {
            QTPlayer.getInstance().setLooping(looping);
        }

        @Override
        public void setTimeout(int connectTimeout, int readTimeout, int writeTimeout) throws RemoteException {
            QTPlayer.getInstance().setTimeout(connectTimeout, readTimeout, writeTimeout);
        }
    }
}
