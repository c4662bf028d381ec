package unnamed;

import javax.microedition.midlet.MIDlet;

public class MidletExit{//实现退出功能
    /**
     * notifyDestroyed does not call destroyApp, so clean up first.
     */
    public static void exitApp(MIDlet midlet){//退出函数
        midlet.notifyDestroyed();//通知应用已销毁
    }
}
