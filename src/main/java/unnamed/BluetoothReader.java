/*
 * Reads NMEA-style text from a Bluetooth serial link on its own thread and passes each
 * '$'-delimited chunk to GpsReceiver's queue. setUrl must run before onStart, because run opens
 * whatever URL is stored at that moment. onStart launches the thread once, and onReset stops it.
 * running and url are shared with the reader thread under lock. The inherited state field is set
 * to 0 once a stream is open and to 2 when the reader is reset or finishes.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BluetoothReader
  extends ConnectionState
  implements Runnable
{
  /**
   * Read by the reader thread's loops and written by onStart and onReset, under lock except in the
   * inner read-loop test.
   */
  private boolean running = false;
  private Object lock = new Object();
  private String url;
  
  private String getUrl()
  {
    synchronized (this.lock)
    {
      return this.url;
    }
  }
  
  private boolean isRunning()
  {
    synchronized (this.lock)
    {
      return this.running;
    }
  }
  
  public BluetoothReader()
  {
    EventRouter.getInstance().register(1, this);
  }
  
  final void setUrl(Listener listener, String url)
  {
    synchronized (this.lock)
    {
      if (!url.toUpperCase().startsWith("BTSPP://")) {
        this.url = "btspp://";
      } else {
        this.url = "";
      }
      if (!url.toUpperCase().endsWith(":1;AUTHENTICATE=FALSE;ENCRYPT=FALSE"))
      {
        this.url = new StringBuffer().append(this.url).append(url).append(":1;authenticate=false;encrypt=false").toString();
      }
      else
      {
        this.url = new StringBuffer().append(this.url).append(url).toString();
      }
    }
  }
  
  /**
   * Starts at most one reader thread: a second call while running is still true does nothing.
   */
  final void onStart()
  {
    synchronized (this.lock)
    {
      if (!this.running)
      {
        this.running = true;
        new Thread(this).start();
      }
    }
  }
  
  /**
   * Clearing running ends the outer loop after the current connection, and the inner loop after
   * its next byte.
   */
  final void onReset()
  {
    synchronized (this.lock)
    {
      this.running = false;
      state = 2;
    }
  }
  
  public void run()
  {
    StreamConnection conn = null;
    InputStream input = null;
    try
    {
      while (isRunning())
      {
        try
        {
          // Holding the lock during open delays setUrl and onReset until open returns.
          synchronized (this.lock)
          {
            conn = (StreamConnection)Connector.open(getUrl());
          }
          input = conn.openInputStream();
          state = 0;
          StringBuffer sb = new StringBuffer("");
          int i;
          do
          {
            char c;
            // Each '$' flushes the buffered text before it, and the '$' itself then starts the new
            // buffer. So every queued string after the first begins with '$', and the first holds
            // whatever came before the first '$', possibly nothing.
            if ((c = (char)(i = input.read())) == '$')
            {
              GpsReceiver.getInstance().enqueue(sb.toString());
              sb.setLength(0);
            }
            sb.append(c);
          } while ((i != -1) && (this.running));
          // The ended link is closed before the loop opens the next one.
          input.close();
          conn.close();
        }
        catch (IllegalArgumentException e)
        {
          onReset();
          TrackingControl.idle = true;
        }
        catch (Exception e)
        {
          onReset();
          TrackingControl.idle = true;
        }
      }
    }
    finally
    {
      try
      {
        if (input != null) {
          input.close();
        }
      }
      catch (Exception ignored) {}
      try
      {
        if (conn != null) {
          conn.close();
        }
      }
      catch (Exception ignored) {}
    }
    // Set after the finally block, so the final state is 2 however the loop ended.
    state = 2;
  }
}
