/*
 * Blocking helpers that drain an InputStream into a byte array, or fill a buffer until it is full
 * or the stream ends; neither closes the stream.
 */
package streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
   /**
    * Copies in 4096-byte chunks until read returns -1. An empty stream yields an empty array, and
    * memory grows with the stream's length.
    */
   public static byte[] readAll(InputStream input) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];

      while(true) {
         int count = input.read(buffer, 0, 4096);
         if (count < 0) {
            return output.toByteArray();
         }

         output.write(buffer, 0, count);
      }
   }

   public static int readFully(InputStream input, byte[] buffer) throws IOException {
      return readFullyAt(input, buffer, 0, buffer.length);
   }

   // Reads until length bytes arrived or the stream ended; returns the number of bytes read.
   public static int readFullyAt(InputStream input, byte[] buffer, int offset, int length) throws IOException {
      int total = 0;

      int count;
      // A short return means the stream ended: length 10 with 6 bytes left returns 6, and length 0
      // returns 0 without reading.
      while(total < length) {
         count = input.read(buffer, offset + total, length - total);
         if (count < 0) {
            return total;
         }

         total += count;
      }

      count = total;
      return count;
   }
}
