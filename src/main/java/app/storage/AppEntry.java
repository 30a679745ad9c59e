/*
 * A File that also carries a label and a package name as public fields.
 */
package app.storage;

import java.io.File;

public class AppEntry extends File {

    public String label;
    public String packageName;
	
    public AppEntry(String path) {
		
	super(path);
		
    }
}
