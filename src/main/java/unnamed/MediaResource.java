package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds a resource's raw bytes and, for kind 2, the image made from them. SoundPlayer uses format
 * to choose the content type.
 */
public final class MediaResource
{
  byte kind;
  public short format;
  public byte[] data;
  public byte flags = 0;
  public Image image;

  public MediaResource(byte kind, byte[] data)
  {
    this.data = data;
    this.kind = kind;
  }
}
