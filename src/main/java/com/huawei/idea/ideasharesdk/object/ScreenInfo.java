/*
 * Groups screen details: a count, a mirror projection value and two screen objects held by
 * reference. Each field is set on its own and nothing links screenNum to which screen objects are
 * present.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * ScreenInfo
 */
public class ScreenInfo {
    private int mirrorProjectScreen;

    /**
     * Null until setScreen1 is called.
     */
    private Screen1 screen1;

    /**
     * Null until setScreen2 is called; the getter returns the same object, so changes made through
     * it show up here.
     */
    private Screen2 screen2;

    private int screenNum;

    public int getMirrorProjectScreen() {
        return mirrorProjectScreen;
    }

    public Screen1 getScreen1() {
        return screen1;
    }

    public Screen2 getScreen2() {
        return screen2;
    }

    public int getScreenNum() {
        return screenNum;
    }

    public void setMirrorProjectScreen(int mirrorProjectScreen) {
        this.mirrorProjectScreen = mirrorProjectScreen;
    }

    public void setScreen1(Screen1 screen1) {
        this.screen1 = screen1;
    }

    public void setScreen2(Screen2 screen2) {
        this.screen2 = screen2;
    }

    public void setScreenNum(int screenNum) {
        this.screenNum = screenNum;
    }
}
