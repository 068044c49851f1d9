package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound at a time. A sound number n maps to resource baseResourceId() + n.
 */
public final class SoundPlayer
  implements PlayerListener
{
  public static byte SOUND_NONE = 0;
  public static byte SOUND_1 = 1;
  public static byte SOUND_3 = 3;
  public static byte SOUND_4 = 4;
  public static byte SOUND_5 = 5;
  public static byte SOUND_6 = 6;
  public static byte SOUND_7 = 7;
  public static byte SOUND_8 = 8;
  public static byte SOUND_14 = 14;
  public static byte LAST_SOUND = 14;
  private static boolean muteSound5 = false;
  private static boolean muteSound6 = false;
  private static SoundPlayer instance;
  private static Hashtable lastPlayed = null;
  private static Object lock = new Object();
  private static Vector pending = new Vector();
  public static boolean idle = true;
  /**
   * Long.MAX_VALUE is the StopTimeControl reset value, so playback is not cut short.
   */
  private static long stopTime = 9223372036854775807L;
  public static boolean midiSupported = false;
  public static boolean wavSupported = false;
  public static boolean mp3Supported = false;

  /**
   * The first flag mutes SOUND_5 and the second mutes SOUND_6.
   */
  public static void setMuted(boolean paramBoolean1, boolean paramBoolean2)
  {
    muteSound5 = paramBoolean1;
    muteSound6 = paramBoolean2;
  }

  private SoundPlayer()
  {
    instance = this;
  }

  private static void closePlayer(Player paramPlayer)
  {
    if (paramPlayer != null)
      paramPlayer.close();
    idle = true;
  }

  private void startPlaying(MediaResource paramMediaResource, int paramInt)
  {
    new Thread(new ResultTask(this, paramMediaResource, paramInt)).start();
  }

  /**
   * Checks run in this order: any format supported, sound not 0 or muted, global setting 134, then
   * per-sound setting 142 + n - 1. For example, sound 5 checks setting 146.
   */
  public static synchronized void play(byte paramByte)
  {
    if (baseResourceId() == 0)
      return;
    if ((paramByte == 0) || ((paramByte == SOUND_5) && (muteSound5)) || ((paramByte == SOUND_6) && (muteSound6)))
      return;
    if (!Settings.getInstance().getBooleanOr(134, true))
      return;
    if (!Settings.getInstance().getBooleanOr(paramByte + 142 - 1, true))
      return;
    ScreenState localScreenBase = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
    // SOUND_5 and SOUND_6 stay silent while the current screen is an OrderState.
    if (((paramByte != SOUND_5) && (paramByte != SOUND_6)) || (localScreenBase == null) || (!(localScreenBase instanceof OrderState)))
      synchronized (lock)
      {
        if (lastPlayed == null)
          lastPlayed = new Hashtable();
        // prefer the resource for this sound, fall back to the format's default one
        MediaResource localMediaResource = ResourceStore.hasKey((short)(baseResourceId() + paramByte)) ? ResourceStore.getData((short)(baseResourceId() + paramByte)) : ResourceStore.hasKey(baseResourceId()) ? ResourceStore.getData(baseResourceId()) : null;
        if (localMediaResource == null)
          return;
        Long localLong = lastPlayed.get(new Byte(paramByte)) != null ? (Long)lastPlayed.get(new Byte(paramByte)) : null;
        // the same sound within 5 seconds only refreshes its timestamp
        if ((localLong != null) && (System.currentTimeMillis() - localLong.longValue() < 5000L))
        {
          // Because the timestamp is refreshed, a sound repeated every 3 seconds keeps being
          // skipped.
          lastPlayed.put(new Byte(paramByte), new Long(System.currentTimeMillis()));
          return;
        }
        if (instance == null)
          instance = new SoundPlayer();
        // Setting 69 is used as the volume level.
        instance.startPlaying(localMediaResource, Settings.getInstance().getInt(69));
        lastPlayed.put(new Byte(paramByte), new Long(System.currentTimeMillis()));
        // Mute flags were already checked above, so this runs for every SOUND_5 or SOUND_6 that
        // gets this far.
        if (((paramByte == SOUND_5) && (!muteSound5)) || ((paramByte == SOUND_6) && (!muteSound6)))
          playQueued();
      }
  }

  private static Player createPlayer(MediaResource paramMediaResource)
  {
    try
    {
      if ((paramMediaResource == null) || (paramMediaResource.data == null))
        return null;
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramMediaResource.data);
      short s1 = paramMediaResource.format;
      // Formats 10100 to 10199 are mpeg, 10300 and up are midi, and everything else is wav. For
      // example, 10205 is treated as wav.
      Player localPlayer = Manager.createPlayer(new DataInputStream(localByteArrayInputStream), (s1 >= 10100) && (s1 < 10200) ? "audio/mpeg" : s1 >= 10300 ? "audio/midi" : "audio/X-wav");
      return localPlayer;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private static synchronized Player prepare(MediaResource paramMediaResource)
  {
    // Returns null while another player is active. idle is cleared only after realize and prefetch
    // succeed, and prepare is synchronized, so a sound started at the same time gets null.
    if (!idle)
      return null;
    Player localPlayer = createPlayer(paramMediaResource);
    if (localPlayer == null)
      return null;
    try
    {
      localPlayer.realize();
      localPlayer.prefetch();
      StopTimeControl localStopTimeControl = (StopTimeControl)((Controllable)localPlayer).getControl("StopTimeControl");
      if (localStopTimeControl != null)
        localStopTimeControl.setStopTime(stopTime);
      // The listener resets idle at end of media and starts the next pending entry.
      localPlayer.addPlayerListener(instance);
      idle = false;
      return localPlayer;
    }
    catch (MediaException localMediaException)
    {
      localMediaException.printStackTrace();
      localPlayer.close();
    }
    return null;
  }

  public final void playerUpdate(Player paramPlayer, String paramString, Object paramObject)
  {
    if (paramString.equals("endOfMedia"))
    {
      if (paramPlayer != null)
      {
        paramPlayer.removePlayerListener(instance);
        paramPlayer.close();
      }
      idle = true;
      // pending holds pairs: a resource followed by its Integer volume. Both are removed together.
      if (pending.size() != 0)
      {
        startPlaying((MediaResource)pending.elementAt(0), ((Integer)pending.elementAt(1)).intValue());
        pending.removeElementAt(0);
        pending.removeElementAt(0);
      }
    }
    else if (paramString.equals("closed"))
    {
      idle = true;
    }
  }

  /**
   * mp3 is preferred over wav, and wav over midi. A result of 0 disables all sounds in play().
   */
  private static short baseResourceId()
  {
    if (mp3Supported)
      return 10100;
    if (wavSupported)
      return 10200;
    if (midiSupported)
      return 10300;
    return 0;
  }

  public static void detectFormats()
  {
    try
    {
      // The flags are cleared first. An exception partway through keeps only the formats already
      // found.
      midiSupported = false;
      wavSupported = false;
      mp3Supported = false;
      String[] arrayOfString = Manager.getSupportedContentTypes(null);
      if (arrayOfString == null)
        return;
      for (int i1 = 0; i1 < arrayOfString.length; i1++)
      {
        if ((arrayOfString[i1].equalsIgnoreCase("audio/midi")) || (arrayOfString[i1].equalsIgnoreCase("audio/mid")))
          midiSupported = true;
        if ((arrayOfString[i1].equalsIgnoreCase("audio/mpeg")) || (arrayOfString[i1].equalsIgnoreCase("audio/mp3")))
          mp3Supported = true;
        if ((arrayOfString[i1].equalsIgnoreCase("audio/wav")) || (arrayOfString[i1].equalsIgnoreCase("audio/X-wav")))
          wavSupported = true;
      }
    }
    catch (Throwable localThrowable)
    {
    }
  }

  public static void playQueued()
  {
    try
    {
      new Thread(new VibrateTask()).start();
      return;
    }
    catch (Exception localException)
    {
    }
  }

  static void playWithVolume(SoundPlayer paramSoundPlayer, MediaResource paramMediaResource, int paramInt)
  {
    try
    {
      Player localPlayer = prepare(paramMediaResource);
      if (localPlayer == null)
        return;
      VolumeControl localVolumeControl = (VolumeControl)((Controllable)localPlayer).getControl("VolumeControl");
      if (localVolumeControl != null)
        localVolumeControl.setLevel(paramInt);
      try
      {
        if (localPlayer != null)
        {
          // In MMAPI, state 100 is UNREALIZED and 0 is CLOSED.
          if (localPlayer.getState() == 100)
          {
            localPlayer.prefetch();
            localPlayer.realize();
          }
          if (localPlayer.getState() != 0)
          {
            Thread.sleep(0L);
            localPlayer.start();
          }
        }
        else
        {
          idle = true;
        }
        Thread.sleep(0L);
        return;
      }
      catch (MediaException localMediaException)
      {
        // Any failure closes the player and marks it idle, so later sounds can still play.
        closePlayer(localPlayer);
        return;
      }
      catch (Exception localException)
      {
        closePlayer(localPlayer);
      }
    }
    catch (Exception localException)
    {
    }
  }

  static Vector getPending()
  {
    return pending;
  }
}
