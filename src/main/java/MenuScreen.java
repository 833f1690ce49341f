/*
 * Builds a fresh implicit list of five game options on each getInstance call. It passes the chosen
 * entry's label text to GameMain.handleCommand, so the labels also serve as command names.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuScreen
	extends List
	implements CommandListener
{

	private static Displayable instance = null;

	/**
	 * 每次创建新的菜单对象
	 */
	public static final synchronized Displayable getInstance()
	{
		instance = new MenuScreen();
		return instance;
	}

	/**
	 * 私有默认构造器
	 */
	private MenuScreen()
	{
		super("游戏选项", MenuScreen.IMPLICIT);
		append("主画面", null);
		append("继续游戏", null);
		append("声音效果", null);
		append("帮助界面", null);
		append("退出游戏", null);
		setCommandListener(this);
	}

	/**
	 * 事件监听
	 */
	public final void commandAction(Command c, Displayable d)
	{
		// Uses the selected item rather than the command, so any command fired on this list acts
		// on the current selection.
		String label = getString(getSelectedIndex());
		GameMain.handleCommand(label);
	}

}
