/*
 * Stand-in for the handset's media engine. MicroEmulator's Manager.createPlayer(String) returns
 * null, so this class shadows it (it stands before MicroEmulator on the class path). It holds the
 * one member the program calls: createPlayer takes the locator the program builds ("file://" and
 * a path on the phone's drives), opens the file through the emulator's file connection (JSR-75
 * or the handset's own file API) and returns a plain Player. That Player makes no sound and shows
 * no video: it keeps the Player states, a media time that runs with the clock while started, the
 * duration that a PCM WAV header gives (else TIME_UNKNOWN), END_OF_MEDIA when the duration is
 * reached, and a VolumeControl that keeps its level.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // Any locator is taken as a file path here, with its first seven characters dropped
        // unchecked. JSR-135 throws MediaException for a protocol it cannot handle.
        String path = locator.substring("file://".length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        InputConnection file = (InputConnection) Connector.open("file:///" + path, Connector.READ);
        try {
            InputStream in = file.openInputStream();
            try {
                return new FilePlayer(wavDuration(in));
            } finally {
                in.close();
            }
        } finally {
            file.close();
        }
    }

    /** Microseconds of sound in a PCM WAV stream, or TIME_UNKNOWN for anything else. */
    private static long wavDuration(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] id = new byte[4];
        if (in.read(id) != 4 || !"RIFF".equals(new String(id))) {
            return Player.TIME_UNKNOWN;
        }
        in.skip(4);
        if (in.read(id) != 4 || !"WAVE".equals(new String(id))) {
            return Player.TIME_UNKNOWN;
        }
        long byteRate = 0;
        while (in.read(id) == 4) {
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String chunk = new String(id);
            if ("fmt ".equals(chunk) && size >= 16) {
                in.skip(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skip(size - 12);
            } else if ("data".equals(chunk)) {
                return byteRate > 0 ? size * 1000000L / byteRate : Player.TIME_UNKNOWN;
            } else {
                in.skip(size + (size & 1));
            }
        }
        return Player.TIME_UNKNOWN;
    }

    private static final class FilePlayer implements Player, VolumeControl, Runnable {

        private final long duration;
        private final Vector listeners = new Vector();
        private int state = UNREALIZED;
        private long mediaTime;      // microseconds, up to the last start
        private long startedAt;      // System.currentTimeMillis() of the last start
        private int level = 100;
        private boolean muted;
        private boolean watching;    // a thread waits for the end of the media

        FilePlayer(long duration) {
            this.duration = duration;
        }

        public synchronized void realize() throws MediaException {
            checkOpen();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        /**
         * No STARTED event goes to listeners here, unlike JSR-135. This stub only sends
         * END_OF_MEDIA.
         */
        public synchronized void start() throws MediaException {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (duration != TIME_UNKNOWN && mediaTime >= duration) {
                mediaTime = 0;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            if (!watching) {
                watching = true;
                new Thread(this).start();
            }
        }

        public synchronized void stop() throws MediaException {
            checkOpen();
            if (state == STARTED) {
                mediaTime = getMediaTime();
                state = PREFETCHED;
                notifyAll();
            }
        }

        public synchronized void deallocate() {
            if (state == STARTED) {
                mediaTime = getMediaTime();
                notifyAll();
            }
            if (state > REALIZED) {
                state = REALIZED;
            }
        }

        /**
         * No CLOSED event reaches listeners, unlike JSR-135.
         */
        public synchronized void close() {
            if (state != CLOSED) {
                state = CLOSED;
                notifyAll();
            }
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            checkOpen();
            if (state == UNREALIZED) {
                throw new IllegalStateException("Player is not realized");
            }
            if (now < 0) {
                now = 0;
            }
            if (duration != TIME_UNKNOWN && now > duration) {
                now = duration;
            }
            mediaTime = now;
            startedAt = System.currentTimeMillis();
            notifyAll();
            return now;
        }

        public synchronized long getMediaTime() {
            long now = mediaTime;
            if (state == STARTED) {
                now += (System.currentTimeMillis() - startedAt) * 1000L;
            }
            return duration != TIME_UNKNOWN && now > duration ? duration : now;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return duration;
        }

        public String getContentType() {
            return duration != TIME_UNKNOWN ? "audio/x-wav" : "application/octet-stream";
        }

        /**
         * The loop count is ignored here, so the media always plays once. JSR-135 repeats the
         * media and rejects a count of 0.
         */
        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            return "VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)
                    ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }

        /** Waits while started and ends the media at its duration. */
        public void run() {
            boolean ended = false;
            synchronized (this) {
                try {
                    while (state == STARTED) {
                        long left = (duration - getMediaTime()) / 1000L;
                        if (duration == TIME_UNKNOWN) {
                            wait();
                        } else if (left > 0) {
                            wait(left);
                        } else {
                            mediaTime = duration;
                            state = PREFETCHED;
                            ended = true;
                        }
                    }
                } catch (InterruptedException e) {
                }
                watching = false;
            }
            if (ended) {
                Vector copy = (Vector) listeners.clone();
                for (int i = 0; i < copy.size(); i++) {
                    ((PlayerListener) copy.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
                }
            }
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("Player is closed");
            }
        }
    }
}
