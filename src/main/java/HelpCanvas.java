/*
 * Shows a paged help text on a full-screen canvas. paint draws six lines of one fixed string array
 * for the current page, and keyPressed moves the page index between 0 and 7 and repaints, or hands
 * a return command to GameMain.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 帮助画面
 * 
 */
public final class HelpCanvas extends FullCanvas
{

	private int helpPanelWidth;
	private int helpPanelHeight;
	private int startX;
	private int startY;
	private int currentPage;

	public HelpCanvas()
	{
		helpPanelHeight = 128;
		helpPanelWidth = 128;

		startX = 0;
		startY = 0;

		currentPage = 0;
	}

	public final void paint(Graphics g)
	{
		// 绘制帮助界面
		g.setColor(0, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
							   Font.SIZE_SMALL));
		g.fillRect(0, 0, getWidth(), getHeight());
		// The array holds 48 entries, eight pages of six lines; the trailing blanks pad the last
		// page so index currentPage * 6 + 5 stays in bounds at page 7.
		String strs[] = new String[] {
			"          规则说明", "", "相同种类的四个单元", "相连即可消除     ", "", "",
			"           操作说明", "", "5键切换坐游标激活状", "态。", "", "",
			"       特殊单元说明", "", "冻结单元：消除附", "近单元可解冻。", "", "",
			"炸弹:", "消除附近单元。", "砖块", "消除附近单元累计", "三次才可消除", "",
			"         计分规则", "消除每个单元十分", "，连续消除同类单", "元有加分，一次移",
			"动消除多次有加分", "。", "         公司名称", "示例科技有限公",
			"司", "公司简称：示例", "业务负责人：张明", "联系电话：",
			"0000-00000000-0000", "13800000000", "contact@company.example",
			"客服联系人：李华", "客服电话：", "0000-00000000", "13900000000",
			"support@company.example", "", "", "", ""
		};

		g.setColor(0x9999FD);
		// Lines are 18 pixels apart from y 10, so the sixth line sits at y 100, above the bottom
		// labels of the 128-pixel panel.
		for (int i = 0; i < 6; i++)
		{
			g.drawString(strs[currentPage * 6 + i], startX + 8,
						 startY + 10 + i * 18, Graphics.TOP | Graphics.LEFT);
		}

		// The next-page label is hidden on page 7, the last page.
		if (currentPage < 7)
		{
			g.drawString("下页", startX + 6, startY + helpPanelHeight - 6,
						 Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawString("关闭", startX + helpPanelWidth - 6,
					 startY + helpPanelHeight - 6,
					 Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void keyPressed(int keyCode)
	{
		// Raw code -6 advances a page, matching the left "下页" label, and -7 returns, matching the
		// right "关闭" label.
		if (keyCode == -6 && currentPage < 7)
		{
			currentPage++;
		}

		if (keyCode == -7)
		{
			GameMain.handleCommand("返回");
		}

		// Game actions are checked as well, so one key can match both a raw code and an action;
		// UP/LEFT go back and DOWN/RIGHT go forward, clamped to 0..7.
		int type = getGameAction(keyCode);
		switch (type)
		{
			case UP:
			case LEFT:
				if (currentPage > 0)
				{
					currentPage--;
				}
				break;

			case DOWN:
			case RIGHT:
				if (currentPage < 7)
				{
					currentPage++;
				}
				break;
			case FIRE:
				break;
		}
		repaint();
	}

}
