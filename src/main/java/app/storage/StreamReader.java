/*
 * Reads an input stream to its end and returns all of its bytes, closing the input either way.
 * Errors are logged and rethrown as WrappedException.
 */
package app.storage;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.support.Logger;
import app.support.WrappedException;

public final class StreamReader {

	public static String TAG = StreamReader.class.getName();
	
	public static byte[] readBytes(InputStream input) {
	
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int count = 0;
		byte[] data;
		
		try {
		
			while(count != -1) {
			
				byte[] buffer = new byte[10000];
				count = input.read(buffer);
				if(count == -1)
					break;
					
				// A short read, say 4,000 bytes, is copied into an exact-size array so the stale
				// tail of the 10,000-byte buffer is not appended.
				if(count < 10000) {
				
					// copy only the bytes actually read
					byte[] chunk = new byte[count];
					for(int i = 0; i < count; i++)
						chunk[i] = buffer[i];
						
					output.write(chunk);
					continue;
						
				}
				
				output.write(buffer);
				
			}
			
			output.flush();
			// Empty input yields an empty array, not null.
			data = output.toByteArray();
		}
		catch(Throwable e) {
		
			try {
			
				Log.e("MyApp", TAG + ":getData " + e.getMessage(), e);
				throw new WrappedException(e.getMessage());

			}
			finally {
			
				try {
				
					input.close();
				}
				catch(Throwable closeError) {
				
					Logger.warn(TAG, "getData", "error on closing input stream, " + closeError);
				}
				try {
				
					output.close();
				}
				catch(Throwable closeError) {
				
					Logger.warn(TAG, "getData", "error on closing output stream, " + closeError);
				}
			}
		}
		
		// Reached only on success. Closing the ByteArrayOutputStream has no effect on the data
		// already taken.
		try {
		
			input.close();
		}
		catch(Throwable closeError) {
		
			Logger.warn(TAG, "getData", "error on closing input stream, " + closeError);
		}
		try {
		
			output.close();
		}
		catch(Throwable closeError) {
		
			Logger.warn(TAG, "getData", "error on closing output stream, " + closeError);
		}
		
		return data;
	}
}
