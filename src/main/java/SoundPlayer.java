/*
 * Plays short sound clips through one static Nokia Sound object, from byte arrays preloaded out of
 * resources. loadResources must run before playSound, which looks the requested path up among the
 * loaded paths and either resumes the clip already loaded or releases the player and initialises
 * it with the newly selected clip. The static soundEnabled flag, switched by enableSound and
 * disableSound, gates playSound for every instance.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SoundPlayer {
    private int loopCount;
    /**
     * Static, so all instances share one player; releasePlayer sets it to null so that playSound
     * builds a fresh Sound.
     */
    private static Sound player = null;
    private static boolean soundEnabled = true; // 全局标记，用于开启/禁用声音
    private String[] resourcePaths; // 资源文件路径
    private int[] resourceSizes;
    private int selectedIndex;
    private int loadedIndex;
    private boolean found;
    private boolean started;
    private byte[][] soundData;
    private ByteArrayInputStream dataStream;
    
    public SoundPlayer() {
        this.resourcePaths = null;// 资源文件路径
        // One buffer size per resource, indexed like the paths passed to loadResources.
        this.resourceSizes = new int[] {224};
        this.found = false;
        this.started = false;
        this.soundData = null;
        this.dataStream = null;
    }
    
    public final void loadResources(String[] paths) {
        DataInputStream in = null;
        this.resourcePaths = paths;
        // The path count is an index no clip has, so the first playSound always takes the
        // load-and-play branch.
        this.loadedIndex = this.resourcePaths.length;
        // Data is read only once; later calls replace resourcePaths but keep the earlier buffers.
        if (this.soundData == null) {
            this.soundData = new byte[paths.length][];
            for (int i = 0; i < paths.length; i++) {
                try {
                    in = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePaths[i]));
                    this.soundData[i] = new byte[this.resourceSizes[i]];
                    // A single read fills at most resourceSizes[i] bytes; an exception for one
                    // resource is swallowed and the loop moves on to the next.
                    in.read(this.soundData[i]);
                } catch (Exception ex) {} finally {
                    if (in != null) {
                        try {
                            in.close();
                            in = null;
                        } catch (Exception ex2) {}
                    }
                }
            }
        }
    }
    
    public final void enableSound() {
        this.resumePlayback();
        soundEnabled = true;
    }
    
    public final void disableSound() {
        this.pausePlayback();
        soundEnabled = false;
    }
    
    public final void resumePlayback() {
        if ((this.player != null) && (this.player.getState() == 1)) {
            try {
                this.player.resume();
                this.player.play(this.loopCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void pausePlayback() {
        if ((this.player != null) && (this.player.getState() == 0)) {
            try {
                this.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void releasePlayer() {
        if (this.player != null) {
            try {
                this.player.release();
                this.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.dataStream != null) {
            try {
                this.dataStream.close();
                this.dataStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Asks the VM to reclaim the released player and stream.
        System.gc();
    }
    
    public final synchronized void playSound(String path, int loops) {
        if (!soundEnabled) {
            return;
        } else {

            for (int i = 0; i < this.resourcePaths.length; i++) {
                // Paths are compared by reference, so callers must pass the same String instance
                // given to loadResources; if a path appears twice, the last match wins.
                if (this.resourcePaths[i] == path) {
                    this.selectedIndex = i;
                    this.found = true;
                }
            }
            if (!this.found) {
                
                return;
            }
            // Example: with paths {a, b}, the first playSound(a) finds 0 against loadedIndex 2 and
            // loads clip 0; a second playSound(a) finds 0 equal to 0 and only resumes.
            if ((this.loadedIndex == this.selectedIndex) && (this.started)) {
                this.resumePlayback();
            }
            if (this.loadedIndex != this.selectedIndex) {
                // Releasing sets player to null unless release threw, so the check below normally
                // creates a new Sound for the selected clip.
                this.releasePlayer();
                if (player == null) {
                    player = new Sound(this.soundData[this.selectedIndex], 1);
                }
                try {
                    this.loadedIndex = this.selectedIndex;
                    this.player.init(this.soundData[this.selectedIndex], 1);
                    this.loadedIndex = this.selectedIndex;
                    this.started = true;
                    this.loopCount = loops;
                    this.player.play(loops);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
