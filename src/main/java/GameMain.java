/*
 * Holds the MIDlet's global state and shared images, and drives screen changes as a small state
 * machine. handleCommand reads the current screenState, updates it (and flags such as helpSource
 * or gameStarted) for a recognised command, then calls showScreen, which maps that state to a
 * Displayable and makes it current. loadImages fills the static image fields and arrays from
 * resources, and releaseImages drops those references again. midlet and display are assigned
 * elsewhere and must be set before any screen or command method runs, since both are dereferenced
 * without checks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMain {
    public static MIDlet midlet;
    public static Display display; // Display是一个用于显示和管理用户界面的类，负责处理MIDlet程序的所有图形用户界面(GUI)组件和事件处理
    /**
     * Values 1 to 10 select the screen in showScreen; 3 and any unlisted value leave the current
     * Displayable in place.
     */
    public static int screenState; // 主要作用是控制和管理当前屏幕状态的变量
    /**
     * Read only by the "返回" command in state 4: a value of 1 returns to the main menu, anything
     * else, including the initial 0, goes to state 10.
     */
    public static int helpSource; // 用于区分帮助菜单来源的变量
    public static boolean gameStarted; 
    /**
     * Sound on or off. This starts true and is not changed in this class.
     */
    public static boolean soundOn = true;
    public static boolean gameOver;
    public static int gamesStarted;
    public static Image timePointer; // 加载“游戏计时图片”
    public static Image timeImage; // 加载“时间”文字图片
    public static Image scoreImage; // 加载“分数”文字图片
    public static Image backgroundImage; // 加载“游戏背景图片”
    public static Image explosionImage; // 加载“爆炸图片”
    public static Image bombImage; // 加载“炸弹图片”
    public static Image clockImage;
    /**
     * The array lengths fixed here must match the indices loadImages fills and the loop bounds in
     * releaseImages.
     */
    public static Image[] blockImages = new Image[3]; // 加载“砖块图片”
    public static Image[] guiImages = new Image[7]; // 加载“GUI图片”
    public static Image[] guiImagesAlt = new Image[7]; // 加载“GUI a1图片”
    public static Image[] nanImages = new Image[4]; // 加载“nan图片”
    public static Image[] hImages = new Image[3]; // 加载“h图片”
    public static Image[] vImages = new Image[3]; // 加载“v图片”
    public static Image[] xxImages = new Image[2]; // 加载“xx图片”
    public static Image[] guiImagesLocked = new Image[7]; // 加载“GUI -2图片”
    public static Image[] backgroundImages = new Image[2]; // 加载“游戏背景图片”
    public static Image[] digitImages = new Image[10]; // 加载“数字图片”
    public static Image[] menuImages = new Image[6];
    public static Image titleImage; // 加载“游戏标题图片”

    // 显示屏幕，根据游戏状态展示不同画面    
    public static final void showScreen(Object arg) {

        // The argument is never read; only screenState decides what is shown. Cases 1, 2, 6, 8, 9
        // and 10 get their screen through static methods of the canvas classes, while 4, 5 and 7
        // build a new canvas on every call.
        switch (screenState) {
            case 1:{
                display.setCurrent(MainMenuCanvas.createInstance());
                break;
            }
            case 2:{
                display.setCurrent(GameCanvas.getInstance());
                break;
            }
            // State 3 sets nothing, so whatever Displayable was current stays on screen.
            case 3:{
                break;
            }
            // Both help states share one canvas class; handleCommand tells them apart by
            // screenState, which decides where "返回" leads.
            case 4:
            case 5:{
                display.setCurrent(new HelpCanvas());
                break;
            }
            case 6:{
                display.setCurrent(GameOverCanvas.createScreen());
                break;
            }
            case 7:{
                display.setCurrent(new ScoreBoardCanvas());
                break;
            }
            case 8:{
                display.setCurrent(CurtainCanvas.createCanvas());
                break;
            }
            case 9:{
                display.setCurrent(SplashCanvas.getInstance());
                break;
            }  
            case 10:
                display.setCurrent(MenuScreen.getInstance());  // 展示菜单界面
                break;
            default:{
                break;
            }   
        }


    }
    //监听和处理命令
    public static final void handleCommand(String command) {


        // The command is compared with equals, so a null command throws; an unrecognised command
        // leaves screenState unchanged. Each branch sets screenState before calling showScreen,
        // because showScreen reads only that field.
        switch (screenState) {
            case 1: { // 游戏开始画面
                if (command.equals("开始")) {
                    screenState = 2;
                    showScreen(null);
                    break;
                } else if (command.equals("设定")) {
                    screenState = 3;
                    showScreen(null);
                    break;
                } else if (command.equals("版权声明")) {
                    break;
                } else if (command.equals("离开")) {
                    // notifyDestroyed is called first and releaseImages still runs afterwards
                    // within this same call.
                    midlet.notifyDestroyed();
                    releaseImages();
                    break;
                }
                break;
            }
            case 2: { // 游戏画面
                // helpSource is not set on this path, so where "返回" later leads from help depends
                // on the last value stored, for example 2 after an earlier visit from state 10.
                if (command.equals("Help")) {
                    screenState = 4;
                    showScreen(null);
                    break;
                } else if (command.equals("选项")) {
                    screenState = 10;
                    showScreen(null);
                    break;
                }
                break;
            }
            case 3: { // 设定画面
                if (command.equals("Help")) {
                    screenState = 5;
                    showScreen("设定方式");
                    break;
                } else if (command.equals("返回")) {
                    screenState = 1;
                    showScreen(null);
                    break;
                }
                break;
            }
            case 4: { // 帮助画面
                if (command.equals("返回")) {
                    // Example: from state 10, "帮助界面" sets helpSource to 2 and state 4; "返回" then
                    // finds 2, not 1, and returns to state 10.
                    if (helpSource == 1) {
                        screenState = 1;
                    } else {
                        screenState = 10;
                    }
                    showScreen(null);
                } else {
                    // In state 4 any command other than "返回" goes to the main menu, state 1.
                    screenState = 1;
                    showScreen(null);
                }
                break;
            }
            case 5: { // 设定画面的帮助
                if (command.equals("返回")) {
                    // State 3 shows no screen of its own, so back goes where its back goes: the menu.
                    screenState = 1;
                    showScreen(null);
                }
                break;
            }
            case 6: { // 游戏结束
                if (command.equals("重来")) {
                    // gameStarted is cleared before the menu is shown, so "继续游戏" in state 10 is
                    // what sets it true again.
                    gameStarted = false;
                    screenState = 1;
                    showScreen(null);
                    break;
                }
                command.equals("退出");
                break;
            }
            case 7: { // 排行榜
                if (command.equals("返回")) {
                    screenState = 1;
                    showScreen(null);
                    // running is set only after the menu screen has been made current.
                    MainMenuCanvas.running = true;
                    break;
                }
                break;
            }
            case 10: {
                if (command.equals("主画面")) {
                    screenState = 1;
                    showScreen(null);
                    break;
                } else if (command.equals("继续游戏")) {
                    screenState = 2;
                    gameStarted = true;
                    // GameCanvas.active is switched on only when savedActive is 1; otherwise it
                    // keeps its current value.
                    if (GameCanvas.savedActive == 1) {
                        GameCanvas.active = true;
                    }

                    showScreen(null);
                    break;
                } else if (command.equals("声音效果")) {
                    // The sound list is shown directly without changing screenState, so any
                    // command arriving while it is up is still handled as state 10.
                    display.setCurrent(new SoundOptionList());
                    break;
                } else if (command.equals("帮助界面")) {
                    helpSource = 2;
                    screenState = 4;
                    showScreen(null);
                    break;
                } else if (command.equals("退出游戏")) {
                    midlet.notifyDestroyed();
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public static final void loadImages() {
        // All loads share one try block: the first missing or unreadable resource ends loading and
        // prints the error, and every field after it keeps its previous value, null on a first
        // run.
        try {
            GameMain.timeImage = Image.createImage("/time.png");

            GameMain.scoreImage = Image.createImage("/score.png");

            GameMain.backgroundImage = Image.createImage("/beijing.png");

            GameMain.explosionImage = Image.createImage("/baozha.png");

            GameMain.bombImage = Image.createImage("/zhadan.png");

            GameMain.clockImage = Image.createImage("/zhong.png");

            GameMain.timePointer = Image.createImage("/timeguangbiao.png");

            GameMain.backgroundImages[0] = Image.createImage("/bg1.png");

            GameMain.backgroundImages[1] = Image.createImage("/bg2.png");

            GameMain.blockImages[0] = Image.createImage("/zhuan1.png");

            GameMain.blockImages[1] = Image.createImage("/zhuan2.png");

            GameMain.blockImages[2] = Image.createImage("/zhuan3.png");

            // Array indices do not follow the file numbers: index 1 holds gui3, index 2 gui2 and
            // index 3 gui7, in the same order across all three gui arrays.
            GameMain.guiImagesLocked[0] = Image.createImage("/gui1-2.png");

            GameMain.guiImagesLocked[1] = Image.createImage("/gui3-2.png");

            GameMain.guiImagesLocked[2] = Image.createImage("/gui2-2.png");

            GameMain.guiImagesLocked[3] = Image.createImage("/gui7-2.png");

            GameMain.guiImagesLocked[4] = Image.createImage("/gui4-2.png");

            GameMain.guiImagesLocked[5] = Image.createImage("/gui5-2.png");

            GameMain.guiImagesLocked[6] = Image.createImage("/gui6-2.png");

            GameMain.guiImagesAlt[0] = Image.createImage("/gui1-1.png");

            GameMain.guiImagesAlt[1] = Image.createImage("/gui3-1.png");

            // For indices 2 and 3 this array takes the unsuffixed files, while guiImages below
            // takes the -1 variants at those two indices.
            GameMain.guiImagesAlt[2] = Image.createImage("/gui2.png");

            GameMain.guiImagesAlt[3] = Image.createImage("/gui7.png");

            GameMain.guiImagesAlt[4] = Image.createImage("/gui4-1.png");

            GameMain.guiImagesAlt[5] = Image.createImage("/gui5-1.png");

            GameMain.guiImagesAlt[6] = Image.createImage("/gui6-1.png");

            GameMain.guiImages[0] = Image.createImage("/gui1.png");

            GameMain.guiImages[1] = Image.createImage("/gui3.png");

            GameMain.guiImages[2] = Image.createImage("/gui2-1.png");

            GameMain.guiImages[3] = Image.createImage("/gui7-1.png");

            GameMain.guiImages[4] = Image.createImage("/gui4.png");

            GameMain.guiImages[5] = Image.createImage("/gui5.png");

            GameMain.guiImages[6] = Image.createImage("/gui6.png");

            // The index equals the digit shown, for example digitImages[7] comes from /7.png.
            GameMain.digitImages[0] = Image.createImage("/0.png");

            GameMain.digitImages[1] = Image.createImage("/1.png");

            GameMain.digitImages[2] = Image.createImage("/2.png");

            GameMain.digitImages[3] = Image.createImage("/3.png");

            GameMain.digitImages[4] = Image.createImage("/4.png");

            GameMain.digitImages[5] = Image.createImage("/5.png");

            GameMain.digitImages[6] = Image.createImage("/6.png");

            GameMain.digitImages[7] = Image.createImage("/7.png");

            GameMain.digitImages[8] = Image.createImage("/8.png");

            GameMain.digitImages[9] = Image.createImage("/9.png");

            GameMain.nanImages[0] = Image.createImage("/nan1.png");

            GameMain.nanImages[1] = Image.createImage("/nan2.png");

            GameMain.nanImages[2] = Image.createImage("/nan3.png");

            GameMain.nanImages[3] = Image.createImage("/nan4.png");

            GameMain.hImages[0] = Image.createImage("/h-1.png");

            GameMain.hImages[1] = Image.createImage("/h-2.png");

            GameMain.hImages[2] = Image.createImage("/h-3.png");

            GameMain.vImages[0] = Image.createImage("/v-1.png");

            GameMain.vImages[1] = Image.createImage("/v-2.png");

            GameMain.vImages[2] = Image.createImage("/v-3.png");

            GameMain.xxImages[0] = Image.createImage("/xx1.png");

            GameMain.xxImages[1] = Image.createImage("/xx2.png");
            GameMain.titleImage = Image.createImage("/biaoti.png");

            Image.createImage("/xiaobiaoti.png");

            GameMain.menuImages[0] = Image.createImage("/newgame.png");
            GameMain.menuImages[1] = Image.createImage("/help.png");
            GameMain.menuImages[2] = Image.createImage("/hiscore.png");
            GameMain.menuImages[3] = Image.createImage("/continue.png");
            GameMain.menuImages[4] = Image.createImage("/sdon.png");
            GameMain.menuImages[5] = Image.createImage("/exit.png");
        } catch (Exception e) {
            System.out.println("Load Pic Error");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Nulling the references lets the garbage collector reclaim the bitmaps; loadImages must run
     * again before anything draws these images.
     */
    public static final void releaseImages() {
        GameMain.titleImage = null;
        GameMain.timeImage = null;
        GameMain.scoreImage = null;
        GameMain.backgroundImage = null;
        GameMain.explosionImage = null;
        GameMain.bombImage = null;
        GameMain.clockImage = null;
        GameMain.timePointer = null;
        GameMain.backgroundImages[0] = null;
        GameMain.backgroundImages[1] = null;
        GameMain.xxImages[0] = null;
        GameMain.xxImages[1] = null;

        // This loop also clears hImages and vImages, which relies on both having the same length
        // as blockImages (3).
        for(int i = 0; i < GameMain.blockImages.length; ++i) {
            GameMain.blockImages[i] = null;
            GameMain.hImages[i] = null;
            GameMain.vImages[i] = null;
        }

        // guiImages and guiImagesLocked are cleared with guiImagesAlt's length, so all three
        // must stay at 7.
        for(int i = 0; i < GameMain.guiImagesAlt.length; ++i) {
            GameMain.guiImagesAlt[i] = null;
            GameMain.guiImages[i] = null;
            GameMain.guiImagesLocked[i] = null;
        }

        for(int i = 0; i < GameMain.menuImages.length; ++i) {
            GameMain.menuImages[i] = null;
        }

        for(int i = 0; i < GameMain.nanImages.length; ++i) {
            GameMain.nanImages[i] = null;
        }

    }

}
