/*
 * Reads lines from a bundled resource a byte at a time, turning single-byte codes into Unicode
 * characters; call open, then readLine until fEnd becomes 1, then close.
 */
import java.io.InputStream;

public final class TextReader
{
  private static InputStream reader;
  public static int fEnd;


  /**
   * A carriage return ends the line; a line feed ends it only after text was read, so a CR LF pair
   * yields one line and the LF is skipped at the next call's start. At end of stream fEnd becomes
   * 1 and an empty result becomes "[*end*]".
   */
  public static String readLine()
  {
    int ch = 0;
    int skip = 0;
    StringBuffer line = new StringBuffer();
    fEnd = 0;

    try
    {
      while ((ch = reader.read()) != -1)
      {
        skip = 0;

        if (ch == 13)
        {
          break;
        }

        if (ch == 10)
        {
          if (line.length() == 0)
          {
            skip = 1;
          }
          else
          {
            break;
          }
        }

        if (skip == 0)
        {
          // Bytes 192 to 255 map to 1040 to 1103, 168 to 1025 and 184 to 1105;
          // FontRenderer.toGlyphIndex maps these back, e.g. 1040 - 0x350 = 192.
          if (ch >= 192 && ch <= 255)
          {
            ch += 848;
          }

          if (ch == 168)
          {
            ch += 857;
          }
          else if (ch == 184)
          {
            ch += 921;
          }

          line.append((char)ch);
        }
      }

      if (ch == -1)
      {
        if (line.length() > 0)
        {
        }
        else
        {
          line.append("[*end*]");
        }

        fEnd = 1;
      }
    }
    catch (Exception e)
    {
    }

    return line.toString();
  }

  public static void open(String filename)
  {
    fEnd = 0;

    try
    {
      reader = NDGE.midlet.getClass().getResourceAsStream(filename);
    }
    catch (Exception e)
    {
    }
  }

  public static void close()
  {

    try
    {
      reader.close();
    }
    catch (Exception e)
    {
    }
  }

}
