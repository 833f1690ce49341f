import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PinPan extends MIDlet {
    boolean started = true;
    public static SoundPlayer loader;

    public PinPan() {
        // The one shared SoundPlayer; the menu canvas reaches it through this static field, so it
        // must exist before any screen is shown.
        loader = new SoundPlayer();
        String[] soundFiles = {"/start.ott"};
        loader.loadResources(soundFiles);
        GameMain.display = Display.getDisplay(this);
        GameMain.midlet = this;
    }

    public final void startApp() {
        // startApp runs again after every resume; the flag makes only the first call show screen
        // 9.
        if (this.started) {
            GameMain.screenState = 9;
            GameMain.showScreen(null);
            this.started = false;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
