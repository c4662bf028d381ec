/*
 * A LCDUI Command that also carries a byte array, so whoever handles the command can read its
 * payload.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class DataCommand extends Command { // 携带数据的命令

    public byte[] data=null; // 命令数据

    public DataCommand(String name,int cmdType,int cmdPriority,byte[] data){ // 构造命令
        super(name, cmdType, cmdPriority); // 调用父类构造方法
        this.data=data; // 设置命令数据
    }
}
