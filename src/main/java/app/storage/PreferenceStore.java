/*
 * Persists single objects with Java serialization. They go to the app's private file area when
 * directory is null, or to the named directory otherwise. save writes a backup with a .bak suffix
 * and then the main file. load reads the main file and falls back to the backup when that yields
 * nothing. Both hold the shared static lock, so a save and a load through these methods never
 * interleave. readFile and writeFile do the raw work, handle their own errors and report failure
 * as null or false.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.support.Logger;

public final class PreferenceStore {

	public static String TAG = PreferenceStore.class.getName();

	/**
	 * In this class it is used only as the monitor for save and load, and its contents are never
	 * read.
	 */
	public static final StringBuilder lock = new StringBuilder(0);
	

	/**
	 * Returns only the result of writing the main file; the backup write's result is not checked.
	 * A null value writes neither file.
	 */
	public static boolean save(Object value, String name, String directory, Context context) {
	
		synchronized(lock) {
                    try {

                        // a backup copy is written first
                        writeFile(value, name + ".bak", directory, context);
                        return writeFile(value, name, directory, context);

                    }
                    catch(Throwable e)
                    {
                        Logger.error(TAG, "save", e);
                    }
			return false;
		}

	}
	
	public static Object load(String name, String directory, Context context) {
	
		synchronized(lock) {
		
			try {
			 
				// readFile catches its own errors, so a missing, unreadable or corrupt main file
				// comes back as null and the backup is tried next.
				Object loaded = readFile(name, directory, context);
				if(loaded != null)
					return loaded;

			} catch(Throwable e) {
                Logger.error(TAG, "read", e);
                return null;
			}
				
				// fall back to the backup copy
				try {
				return readFile(name + ".bak", directory, context);
				
					
				}
				catch(Throwable e) {
				
                            Logger.error(TAG, "read", e);
				
				return null;
			}
		}
	}

	
	/**
	 * A missing file gives null without an exception. Any read or deserialization error is logged
	 * and also gives null, after both streams are closed.
	 */
	public static Object readFile(String name, String directory, Context context) {
        
            	ObjectInputStream objectInput = null;
		FileInputStream fileInput = null;
                try {
                File file = null;
                if (null == directory) {
                    // With no directory, the name resolves inside the app's private files area,
                    // the same place openFileOutput writes to in writeFile.
                    file = context.getFileStreamPath(name);
                } else {
                    file = new File(directory, name);
                }
                if (null == file || !file.exists()) {
                    fileInput = null;
                } else if (null == directory) {
                    fileInput = context.openFileInput(name);
                } else {
                    fileInput = new FileInputStream(file);
                }
                Object result = null;
                if (null != fileInput) {
                    // The ObjectInputStream constructor already reads the stream header, so an
                    // empty or non-serialized file fails here and null is returned.
                    objectInput = new ObjectInputStream(fileInput);
                    result = objectInput.readObject();
                }
                // The object stream is closed before the file stream it wraps, and close errors
                // are ignored so the read result is still returned.
                if (null != objectInput) {
                    try {
                        objectInput.close();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
                if (null != fileInput) {
                    try {
                        fileInput.close();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
                return result;
                } catch (Throwable e) {
                    try {
                        Logger.error(TAG, "readIt", e);
                        return null;
                    } finally {
                        if (null != objectInput) {
                            try {
                                objectInput.close();
                            } catch (Throwable closeError) {
                                // ignore
                            }
                        }
                        if (null != fileInput) {
                            try {
                                fileInput.close();
                            } catch (Throwable closeError) {
                                // ignore
                            }
                        }
                    }
                }

	}
	
        /**
         * Returns true only once writeObject has finished. A null value returns false and creates
         * no file. Any failure is logged, both streams are closed and false is returned.
         */
        public static boolean writeFile(Object value, String name, String directory, Context context) {
            ObjectOutputStream objectOutput = null;
            boolean written = false;
            FileOutputStream fileOutput = null;
            if (null != value) {
                try {
                    if (null == directory) {
                        // MODE_PRIVATE replaces any existing file and keeps it accessible only to
                        // this app.
                        fileOutput = context.openFileOutput(name, Context.MODE_PRIVATE);
                    } else {
                        File file = new File(directory, name);
                        fileOutput = new FileOutputStream(file);
                    }
                    objectOutput = new ObjectOutputStream(fileOutput);
                    objectOutput.writeObject(value);
                    written = true;
                } catch (Throwable e) {
                    try {
                        Logger.error(TAG, "saveIt", e);
                    } finally {
                        if (null != objectOutput) {
                            try {
                                objectOutput.close();
                            } catch (Throwable e0) {
                                // ignore
                            }
                        }
                        if (null != fileOutput) {
                            try {
                                fileOutput.close();
                            } catch (Throwable e0) {
                                // ignore
                            }
                        }
                    }
                    return written;
                }
            }
            // Closing the object stream flushes its buffered bytes into the file before the file
            // stream itself is closed.
            if (null != objectOutput) {
                try {
                    objectOutput.close();
                } catch (Throwable e0) {
                    // ignore
                }
            }
            if (null != fileOutput) {
                try {
                    fileOutput.close();
                } catch (Throwable e0) {
                    // ignore
                }
            }
            return written;
        }
	
}
