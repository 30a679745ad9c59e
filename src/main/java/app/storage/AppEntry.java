package app.storage;

import java.io.File;

public class AppEntry extends File {

    public String category;
    public String sortKey;
	
    public AppEntry(String path) {
		
	super(path);
		
    }
}
