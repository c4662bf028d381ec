package unnamed;

public interface PacketHandler
{
  /**
   * data holds the packet from offset up to the end position end (exclusive).
   */
  public boolean load(int serverId,int packetType,byte[] data,int offset,int end);
  public boolean install(short what,Object payload);
}
