/*
 * Plays a short splash on a thread that the constructor starts. run ticks about every 300 ms,
 * showing the first logo for four ticks and then the second image on white for four ticks. At
 * frame 8 it sets GameMain.screenState to 8 and shows that screen. A key press sets skipped, and
 * the next tick then switches to state 1 instead; paint draws nothing once skipped is set.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 飞闪画面显示
 * 
 */
public final class SplashCanvas
	extends FullCanvas implements Runnable
{

	/** 线程停止标志 */
	private boolean stopped = false;
	
	private Thread thread = null;

	private Image logoImage = null;
	private Image flashImage = null;

	private boolean showLogo = true;
	private boolean showFlash = false;

	//显示帧数控制
	private int frame;
	/**
	 * Volatile because keyPressed sets it on the event thread while run reads it on the animation
	 * thread.
	 */
	private volatile boolean skipped;

	private int input = 0;

	private static Displayable instance = null;

	/**
	 * 每次创建新的飞闪画面对象
	 */
	public static final synchronized Displayable getInstance()
	{
		instance = new SplashCanvas();
		return instance;
	}

	/**
	 * 飞闪画面显示默认构造器
	 */
	public SplashCanvas()
	{
		// Image load failures are swallowed, leaving the images null; GameMain.loadImages also
		// runs here, before the animation thread starts.
		try
		{
			logoImage = Image.createImage("/logo.png");
			flashImage = Image.createImage("/logo1.png");

			GameMain.loadImages();
		}
		catch (Exception e)
		{
		}

		//开启动画线程
		thread = new Thread(this);
		thread.start();
	}

	public final void keyPressed(int keyCode)
	{
		skipped = true;
	}

	/**
	 * 具体执行动画的方法
	 */
	public final void run()
	{
		for (long now, temp = 0, delta = 300; !stopped; )
		{			
			if (input != 0 || skipped)
			{
				reset();
				GameMain.screenState = 1;
				GameMain.showScreen(null);
				return;
			}
			else
			{
				if (frame < 4)
				{
					frame++;
				}
				else if (frame < 8)
				{
					showLogo = false;
					showFlash = true;
					frame++;
				}
				else if (frame == 8)
				{
					reset();
					GameMain.screenState = 8;
					GameMain.showScreen(null);
					showFlash = false;
					frame++;
					return;
				}
			}

			// Sleeps only for what remains of the 300 ms delta after repaint returns; repaint only
			// queues a paint, so the measured time is usually small.
			temp = System.currentTimeMillis();
			repaint();
			now = System.currentTimeMillis();
			if (now - temp < delta)
			{
				try
				{
					Thread.sleep(delta - (now - temp));
				}
				catch (Exception e)
				{
				}
			}

		}
	}

	public final void paint(Graphics g)
	{
		if (input == 0 && (showLogo || showFlash) && !skipped)
		{
			if (showLogo)
			{
				g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			if (showFlash)
			{
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(flashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * 重置环境
	 */
	public final void reset()
	{
		// Drops the images and the thread reference; run returns right after each call, so the
		// loop ends by return rather than by stopped.
		stopped = false;
		showLogo = false;
		showFlash = false;
		thread = null;
		logoImage = null;
		flashImage = null;
	}

}
