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
		int count = ((new Integer(0)).intValue());
		byte[] data;
		
		try {
		
			while(count != -1) {
			
				byte[] buffer = ((byte[])(new byte[10000]));
				count = input.read(buffer);
				if(count == -1)
					break;
					
				if(count < 10000) {
				
					// copy only the bytes actually read
					byte[] chunk = ((byte[])(new byte[count]));
					for(int i = 0; i < count; i++)
						chunk[i] = buffer[i];
						
					output.write(chunk);
					continue;
						
				}
				
				output.write(buffer);
				
			}
			
			output.flush();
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
				
					Logger.warn(TAG, "getData", (new StringBuilder()).append("error on closing input stream, ").append(closeError.toString()).toString());
				}
				try {
				
					output.close();
				}
				catch(Throwable closeError) {
				
					Logger.warn(TAG, "getData", (new StringBuilder()).append("error on closing output stream, ").append(closeError.toString()).toString());
				}
			}
		}
		
		try {
		
			input.close();
		}
		catch(Throwable closeError) {
		
			Logger.warn(TAG, "getData", (new StringBuilder()).append("error on closing input stream, ").append(closeError.toString()).toString());
		}
		try {
		
			output.close();
		}
		catch(Throwable closeError) {
		
			Logger.warn(TAG, "getData", (new StringBuilder()).append("error on closing output stream, ").append(closeError.toString()).toString());
		}
		
		return data;
	}
}
