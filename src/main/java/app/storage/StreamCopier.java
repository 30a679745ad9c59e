/*
 * Copies one stream into another in batches of up to 10,000,000 bytes, reading 100,000-byte
 * chunks. A batch is written once it is full, with any overflow carried into the next one. The
 * last partial batch is written trimmed. Both streams are closed afterwards, and on error they are
 * closed too and the failure is rethrown as WrappedException.
 */
package app.storage;

import java.io.InputStream;
import java.io.OutputStream;

import app.support.Logger;
import app.support.ProgressListener;
import app.support.WrappedException;

public final class StreamCopier {

	public static String TAG = StreamCopier.class.getName();
	
	public static void copyStream(InputStream input, OutputStream output, ProgressListener listener) {
	    try {
	    byte[] buffer = new byte[10000000];
	    int filled = 0;
	    int read = 0;
	    int total = 0;
	    
	    while(read != -1) {
	          
	            byte[] chunk = new byte[100000];
	            read = input.read(chunk);
	            if(read == -1)
	                break;
	            
	            // The listener must be non-null. It receives the byte count of each read, not a
	            // running total.
	            listener.update(read);
	            
	            // only the part that still fits into the current buffer
	            int toCopy;
	            
	            // Example: with 9,950,000 bytes buffered and 100,000 read, total becomes
	            // 10,050,000. toCopy is then 50,000, and the other 50,000 are carried over.
	            if((total += read) > 10000000) {
	            
	                toCopy = read - (total - 10000000);
	                
	            }
	            else
	            	toCopy = read;
	            
	            int i;
	            for(i = 0; i < toCopy; i++)
	            	buffer[i + filled] = chunk[i];
	            
	           filled += i;
	           
	           // total reaches the limit only when the buffer is exactly full, so the whole array
	           // can be written.
	           if(total >= 10000000) {
	           
	               output.write(buffer);
	               output.flush();
	               buffer = new byte[10000000];
	               filled = 0;
	               total = 0;
	               if(toCopy != read) {
	               
	                   // carry the rest of the chunk over into the new buffer
	                   for(i = toCopy; i < read; i++) {
	                   
	                       buffer[filled] = chunk[i];
	                       filled++;
	                   
	                   }
	                   
	                   // total restarts at the carried count, 50,000 in the example above.
	                   total = filled;
	               
	               }
	           
	           }
	    }
	       
	    // A trimmed copy keeps the unused tail of the buffer out of the output, and empty input
	    // writes nothing here.
	    if(filled != 0) {
	    
	        byte[] rest = new byte[filled];
	        for(int i = 0; i < filled; i++)
	        	rest[i] = buffer[i];
	        
	        output.write(rest);
	    
	    }
	    output.flush();
	    }
	    catch(Throwable e) {
	    
					try {
					
						Logger.error(TAG, "setData", e);
						throw new WrappedException(e.getMessage());
					}
					finally {
					
						try {
						
							input.close();
						}
						catch(Throwable closeError) {
						
							Logger.warn(TAG, "saveData", "error on closing input stream, " + closeError);
						}
						if(output != null)
							try {
							
								output.close();
							}
							catch(Throwable closeError) {
							
								Logger.warn(TAG, "saveData", "error on closing output stream, " + closeError);
							}
					}
	    }
					try {
					
						input.close();
					}
					catch(Throwable closeError) {
					
						Logger.warn(TAG, "saveData", "error on closing input stream, " + closeError);
					}
					try {
					
						output.close();
						return;
					}
					catch(Throwable closeError) {
					
						Logger.warn(TAG, "saveData", "error on closing output stream, " + closeError);
						
					}
	}
				
}
