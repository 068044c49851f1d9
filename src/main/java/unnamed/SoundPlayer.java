/*
 * Plays short notification sounds from stored resources through the MIDP media API, one player at
 * a time. play checks settings, mute flags, the current screen and a 5-second repeat window. It
 * then picks a resource by the preferred detected format and starts a SoundTask thread. prepare
 * builds a Player only while idle is true and then clears it, and playerUpdate and closePlayer set
 * it back. detectFormats has to run first, because with no format flag set play returns at once.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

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
  /**
   * Last play time per sound id, created on the first play and used for the 5-second repeat
   * window.
   */
  private static Hashtable lastPlayed = null;
  private static Object lock = new Object();
  /**
   * Holds alternating resource and Integer volume entries, consumed in pairs by playerUpdate.
   */
  private static Vector pending = new Vector();
  public static boolean idle = true;
  /**
   * Long.MAX_VALUE is StopTimeControl's reset value, so no stop time is preset.
   */
  private static long stopTime = Long.MAX_VALUE;
  public static boolean midiSupported = false;
  public static boolean wavSupported = false;
  public static boolean mp3Supported = false;

  /**
   * These flags affect only SOUND_5 and SOUND_6, and a muted one also skips the vibration in play.
   */
  public static void setMuted(boolean mute5, boolean mute6)
  {
    muteSound5 = mute5;
    muteSound6 = mute6;
  }

  private SoundPlayer()
  {
    instance = this;
  }

  /**
   * Accepts null and restores idle either way.
   */
  private static void closePlayer(Player player)
  {
    if (player != null)
      player.close();
    idle = true;
  }

  /**
   * Each sound plays on its own thread, so play returns without waiting for playback.
   */
  private void startPlaying(MediaResource resource, int volume)
  {
    new Thread(new SoundTask(this, resource, volume)).start();
  }

  public static synchronized void play(byte sound)
  {
    // No supported format was detected, so there is no resource range to look in.
    if (baseResourceId() == 0)
      return;
    // Sound 0 never plays, and neither does a muted SOUND_5 or SOUND_6.
    if ((sound == 0) || ((sound == SOUND_5) && (muteSound5)) || ((sound == SOUND_6) && (muteSound6)))
      return;
    // Setting 134 is the master switch, with true as the fallback.
    if (!Settings.getInstance().getBooleanOr(134, true))
      return;
    // Per-sound switches start at setting 142: sound 1 reads 142 and sound 14 reads 155.
    if (!Settings.getInstance().getBooleanOr(sound + 142 - 1, true))
      return;
    ScreenState screen = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
    // SOUND_5 and SOUND_6 stay silent while the current screen is an OrderState.
    if (((sound != SOUND_5) && (sound != SOUND_6)) || (screen == null) || (!(screen instanceof OrderState)))
      synchronized (lock)
      {
        if (lastPlayed == null)
          lastPlayed = new Hashtable();
        // prefer the resource for this sound, fall back to the format's default one
        MediaResource resource = ResourceStore.hasKey((short)(baseResourceId() + sound)) ? ResourceStore.getData((short)(baseResourceId() + sound)) : ResourceStore.hasKey(baseResourceId()) ? ResourceStore.getData(baseResourceId()) : null;
        if (resource == null)
          return;
        Long lastTime = (Long)lastPlayed.get(new Byte(sound));
        // the same sound within 5 seconds only refreshes its timestamp
        if ((lastTime != null) && (System.currentTimeMillis() - lastTime.longValue() < 5000L))
        {
          lastPlayed.put(new Byte(sound), new Long(System.currentTimeMillis()));
          return;
        }
        if (instance == null)
          instance = new SoundPlayer();
        // The volume comes from setting 69.
        instance.startPlaying(resource, Settings.getInstance().getInt(69));
        lastPlayed.put(new Byte(sound), new Long(System.currentTimeMillis()));
        // Since muted sounds returned earlier, this fires for every SOUND_5 or SOUND_6 that
        // reaches it.
        if (((sound == SOUND_5) && (!muteSound5)) || ((sound == SOUND_6) && (!muteSound6)))
          vibrateAndFlash();
      }
  }

  private static Player createPlayer(MediaResource resource)
  {
    try
    {
      if ((resource == null) || (resource.data == null))
        return null;
      ByteArrayInputStream input = new ByteArrayInputStream(resource.data);
      short format = resource.format;
      // Content type comes from the format range: 10100–10199 is audio/mpeg, 10300 and up is
      // audio/midi, and anything else, including 10200–10299, is audio/X-wav.
      Player player = Manager.createPlayer(new DataInputStream(input), (format >= 10100) && (format < 10200) ? "audio/mpeg" : format >= 10300 ? "audio/midi" : "audio/X-wav");
      return player;
    }
    catch (Exception e)
    {
    }
    // Any failure while creating the player yields null.
    return null;
  }

  private static synchronized Player prepare(MediaResource resource)
  {
    // Returns null while another player is active. idle is cleared only after realize and prefetch
    // succeed, and prepare is synchronized, so a sound started at the same time gets null.
    if (!idle)
      return null;
    Player player = createPlayer(resource);
    if (player == null)
      return null;
    try
    {
      player.realize();
      player.prefetch();
      StopTimeControl stopTimeControl = (StopTimeControl)player.getControl("StopTimeControl");
      if (stopTimeControl != null)
        stopTimeControl.setStopTime(stopTime);
      // The listener lets playerUpdate restore idle when playback ends.
      player.addPlayerListener(instance);
      idle = false;
      return player;
    }
    catch (MediaException e)
    {
      e.printStackTrace();
      // A failed realize or prefetch closes the player and leaves idle true.
      player.close();
    }
    return null;
  }

  public final void playerUpdate(Player player, String event, Object data)
  {
    // At end of media the player is detached and closed and idle is restored. Then the oldest
    // pending pair, if any, is started.
    if (event.equals("endOfMedia"))
    {
      if (player != null)
      {
        player.removePlayerListener(instance);
        player.close();
      }
      idle = true;
      if (pending.size() != 0)
      {
        startPlaying((MediaResource)pending.elementAt(0), ((Integer)pending.elementAt(1)).intValue());
        // Two removals at index 0 drop the resource and its volume together.
        pending.removeElementAt(0);
        pending.removeElementAt(0);
      }
    }
    else if (event.equals("closed"))
    {
      // A closed event only restores idle and starts nothing pending.
      idle = true;
    }
  }

  private static short baseResourceId()
  {
    // Preference is MP3, then WAV, then MIDI, and 0 means none.
    if (mp3Supported)
      return 10100;
    if (wavSupported)
      return 10200;
    if (midiSupported)
      return 10300;
    return 0;
  }

  /**
   * Resets all three flags, then sets each from the content types for every protocol, which the
   * null argument selects. A failure partway keeps whatever flags were set by then.
   */
  public static void detectFormats()
  {
    try
    {
      midiSupported = false;
      wavSupported = false;
      mp3Supported = false;
      String[] types = Manager.getSupportedContentTypes(null);
      if (types == null)
        return;
      for (int i = 0; i < types.length; i++)
      {
        if ((types[i].equalsIgnoreCase("audio/midi")) || (types[i].equalsIgnoreCase("audio/mid")))
          midiSupported = true;
        if ((types[i].equalsIgnoreCase("audio/mpeg")) || (types[i].equalsIgnoreCase("audio/mp3")))
          mp3Supported = true;
        if ((types[i].equalsIgnoreCase("audio/wav")) || (types[i].equalsIgnoreCase("audio/X-wav")))
          wavSupported = true;
      }
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Vibration runs on its own thread, and a failure to start it is ignored.
   */
  public static void vibrateAndFlash()
  {
    try
    {
      new Thread(new VibrateTask()).start();
      return;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns quietly when prepare gives null because another player is active. Otherwise it sets
   * the volume if a VolumeControl exists and starts the player unless it is closed. A failure
   * during startup closes the player through closePlayer, which restores idle.
   */
  static void playWithVolume(SoundPlayer owner, MediaResource resource, int volume)
  {
    try
    {
      Player player = prepare(resource);
      if (player == null)
        return;
      VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
      if (volumeControl != null)
        volumeControl.setLevel(volume);
      try
      {
        if (player != null)
        {
          if (player.getState() == Player.UNREALIZED)
          {
            player.prefetch();
            player.realize();
          }
          if (player.getState() != Player.CLOSED)
          {
            Thread.sleep(0L);
            player.start();
          }
        }
        else
        {
          idle = true;
        }
        Thread.sleep(0L);
        return;
      }
      catch (MediaException e)
      {
        closePlayer(player);
        return;
      }
      catch (Exception e)
      {
        closePlayer(player);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns the shared vector itself, so changes made by the caller reach playerUpdate.
   */
  static Vector getPending()
  {
    return pending;
  }
}
