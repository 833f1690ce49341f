/*
 * Serves as the MIDlet entry point. The constructor creates the shared SoundPlayer, loads the
 * start tune, and stores the display and the MIDlet in GameMain. startApp shows screenState 9 only
 * on the first call, so resuming after a pause does not restart the flow.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PinPan extends MIDlet {
    boolean firstStart = true;
    public static SoundPlayer soundPlayer;

    public PinPan() {
        soundPlayer = new SoundPlayer();
        String[] soundFiles = {"/start.ott"};
        soundPlayer.loadResources(soundFiles);
        GameMain.display = Display.getDisplay(this);
        GameMain.midlet = this;
    }

    public final void startApp() {
        if (this.firstStart) {
            GameMain.screenState = 9;
            GameMain.showScreen(null);
            this.firstStart = false;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
