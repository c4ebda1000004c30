/*
 * A single shared launcher stores the MIDlet and URL, then makes the request on the caller's
 * thread or on a new one. run hands the URL to platformRequest and prints any exception. After
 * that it always calls saveAndExit on the GameCanvas, whether or not the request succeeded.
 */
package app.core;

import game.GameCanvas;

import javax.microedition.midlet.MIDlet;

/**
 * 平台启动器
 * 负责发起 URL 请求，可选在后台线程中执行
 */
public class PlatformLauncher implements Runnable {
    private static PlatformLauncher instance;

    private MIDlet midlet;
    private String url;

    private PlatformLauncher() {
        // 单例构造
    }

    public static PlatformLauncher getInstance() {
        if (instance == null) {
            instance = new PlatformLauncher();
        }
        return instance;
    }

    /**
     * 同步启动
     */
    public void launch(MIDlet m, String u) {
        launchOptionallyThreaded(m, u, false);
    }

    /**
     * 启动（可选线程）
     */
    public void launchOptionallyThreaded(MIDlet m, String u, boolean fork) {
        midlet = m;
        url = u;
        if (fork) {
            (new Thread(this)).start();
        } else {
            run();
        }
    }

    public void run() {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameCanvas.getInstance().saveAndExit();
    }
}
