/*
 * Forwards each write, flush and close to two streams, first then second; if first throws, second
 * is not reached for that call.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends OutputStream {
   public OutputStream first;
   public OutputStream second;

   public TeeOutputStream(OutputStream first, OutputStream second) {
      this.first = first;
      this.second = second;
   }

   public void close() throws IOException {
      this.first.close();
      this.second.close();
   }

   public void flush() throws IOException {
      this.first.flush();
      this.second.flush();
   }

   public void write(int value) throws IOException {
      this.first.write(value);
      this.second.write(value);
   }

   /**
    * The array form is forwarded as one bulk call to each target, rather than being split into
    * single-byte writes.
    */
   public void write(byte[] buffer) throws IOException {
      this.first.write(buffer);
      this.second.write(buffer);
   }

   public void write(byte[] buffer, int offset, int length) throws IOException {
      this.first.write(buffer, offset, length);
      this.second.write(buffer, offset, length);
   }
}
