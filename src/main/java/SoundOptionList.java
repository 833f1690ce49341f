/*
 * Offers a two-entry list that turns sound on or off, preselected from GameMain.soundOn. Choosing
 * an entry sets screenState 10, shows that screen, then stores the choice.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SoundOptionList extends List implements CommandListener {
    /**
     * The list is IMPLICIT, so any selection fires commandAction straight away.
     */
    public SoundOptionList() {
        super("声音效果", List.IMPLICIT);
        append("开启", null);
        append("关闭", null);
        if (GameMain.soundOn) {
            setSelectedIndex(0, true);
        } else {
            setSelectedIndex(1, true);
        }
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        GameMain.screenState = 10;
        GameMain.showScreen(null);
        // Index 0 is the first entry appended, so it means sound on.
        if (getSelectedIndex() == 0) {
            GameMain.soundOn = true;
        } else {
            GameMain.soundOn = false;
        }
    }
}
