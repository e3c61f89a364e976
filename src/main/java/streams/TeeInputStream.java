/*
 * Wraps a source stream and copies each byte a caller reads from it into sink, so the sink
 * receives exactly what was consumed, in order. available asks source only, and close shuts both
 * streams.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
   public final InputStream source;
   public final OutputStream sink;

   public TeeInputStream(InputStream source, OutputStream sink) {
      this.source = source;
      this.sink = sink;
   }

   public int available() throws IOException {
      return this.source.available();
   }

   /**
    * sink is closed only after source closes without throwing.
    */
   public void close() throws IOException {
      this.source.close();
      this.sink.close();
   }

   public int read() throws IOException {
      int value = this.source.read();
      // -1 marks end of stream and is not written to sink.
      if (value >= 0) {
         this.sink.write(value);
      }

      return value;
   }

   public int read(byte[] buffer) throws IOException {
      int count = buffer.length;
      count = this.source.read(buffer, 0, count);
      // A count of zero or -1 writes nothing; only the bytes actually read, starting at buffer
      // index 0, reach sink.
      if (count > 0) {
         this.sink.write(buffer, 0, count);
      }

      return count;
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      int count = this.source.read(buffer, offset, length);
      if (count > 0) {
         this.sink.write(buffer, offset, count);
      }

      return count;
   }
}
