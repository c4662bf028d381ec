/*
 * Shuts the app down through AppMidlet's destroyApp(true), logs any exception, and then notifies
 * the platform that the MIDlet is destroyed.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import com.vellavik.game.app.AppMidlet;

public class MidletExit{//实现退出功能
    public static void exitApp(MIDlet midlet){//退出函数
        try {
            ((AppMidlet) midlet).destroyApp(true);
        } catch (Exception e) {
            Log.logError("exitApp:" + e.toString());
        }
        midlet.notifyDestroyed();//通知应用已销毁
    }
}
