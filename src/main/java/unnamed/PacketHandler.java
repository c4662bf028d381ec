package unnamed;

public interface PacketHandler
{
  /**
   * data holds len bytes of the packet, starting at offset.
   */
  public boolean readData(int serverId,int packetType,byte[] data,int offset,int len);
  public boolean handleMessage(short what,Object payload);
}
