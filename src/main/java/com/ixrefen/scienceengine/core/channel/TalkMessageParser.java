/*
 * Reads length-prefixed submissions from an HTTP response stream. Each submission is a line
 * holding a decimal character count, followed by exactly that many characters, which
 * TalkMessage.fromString turns into a message. getMessage returns null at end of stream. A
 * malformed count, a truncated body and I/O errors all surface as ChannelException.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.Net;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Reads TalkMessage objects from Channel API.
 */
class TalkMessageParser {
  private BufferedReader mReader;

  /**
   * Failures while obtaining the response stream are rethrown as ChannelException so callers
   * handle a single exception type.
   */
  public TalkMessageParser(Net.HttpResponse resp) throws ChannelApi.ChannelException {
    try {
      InputStream ins = resp.getResultAsStream();
      mReader = new BufferedReader(new InputStreamReader(ins));
    } catch (IllegalStateException e) {
      throw new ChannelApi.ChannelException(e);
    } catch (NullPointerException e) {
      throw new ChannelApi.ChannelException(e);
		}
  }

  public TalkMessage getMessage() throws ChannelApi.ChannelException {
    // Read the submission from the stream. If null is returned, return null.
    String s = readSubmission();
    if (s == null) return null;
    return TalkMessage.fromString(s);
  }

  /**
   * The reader is not closed here.
   */
  public void close() {}

  private String readSubmission() throws ChannelApi.ChannelException {
    try {
      int numChars;
      String line = mReader.readLine();

      if (line != null) {
        // Trimming tolerates whitespace around the count. A count of 0 skips the loop and yields
        // an empty string.
        numChars = Integer.parseInt(line.trim());
        if (numChars < 0) {
          // A negative count goes through the same "not in expected format" path as non-numeric
          // text.
          throw new NumberFormatException(line);
        }
        // The buffer is capped at 4096 characters, so a large count is read in pieces. For
        // example, a count of 10000 takes at least three reads (4096, 4096, 1808) instead of one
        // big allocation.
        char[] buffer = new char[Math.min(numChars, 4096)];
        StringBuilder submission = new StringBuilder(buffer.length);

        // Read messages in a loop. We don't know if we'll get all the data in a single
        // read call.
        int total = 0;
        while (total < numChars) {
          // Each read asks for no more than the remaining count, so characters belonging to the
          // next submission stay in the reader.
          int readThisTime = mReader.read(buffer, 0, Math.min(buffer.length, numChars - total));
          // End of stream before the announced count is reached means the submission was cut
          // short.
          if (readThisTime < 0) {
            throw new ChannelApi.ChannelException(new EOFException());
          }
          submission.append(buffer, 0, readThisTime);
          total += readThisTime;
        }

        return submission.toString();
      }
      return null;
    } catch (IOException e) {
      throw new ChannelApi.ChannelException(e);
    } catch (NumberFormatException e) {
      throw new ChannelApi.ChannelException("Submission was not in expected format.", e);
    }
  }
}
