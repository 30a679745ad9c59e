/*
 * Orders File objects by name, or AppEntry objects by label, depending on the mode fixed at
 * construction. Two public flags choose case folding and direction. compare only casts its
 * arguments to File and hands them to compareFiles.
 */
package app.storage;

import java.io.File;
import java.util.Comparator;

public final class AppEntryComparator implements Comparator {

	public final int mode;
	public boolean ascending, ignoreCase;
	
	public AppEntryComparator(int mode) {
	
		this.mode = mode;
		// Every mode, including unknown ones, falls through to the same branch, so both flags
		// start true. Callers may change them afterwards.
		switch(mode) {
		
                    default:
                        // fall through
                    case 1:
		        this.ignoreCase = true;
		        this.ascending = true;
                    	return;

		}
	}
	
	public int compareFiles(File first, File second) {
	
		switch(this.mode) {
		
                    default:
                        return this.ignoreCase ? (this.ascending ? (first.getName()).compareToIgnoreCase(second.getName()) : (second.getName()).compareToIgnoreCase(first.getName())) : (this.ascending ? (first.getName()).compareTo(second.getName()) : (second.getName()).compareTo(first.getName()));

                    case 0:
                        // Mode 0 requires both arguments to be AppEntry instances, or these casts
                        // throw. It compares labels, not file names.
                        AppEntry firstEntry = (AppEntry)first;
                        AppEntry secondEntry = (AppEntry)second;
		        return this.ignoreCase ? (this.ascending ? firstEntry.label.compareToIgnoreCase(secondEntry.label) : secondEntry.label.compareToIgnoreCase(firstEntry.label)) : (this.ascending ? firstEntry.label.compareTo(secondEntry.label) : secondEntry.label.compareTo(firstEntry.label));

		}
	}
	
	@Override
	public int compare(Object first, Object second) {

            switch(this.mode) {

                default:
                    return compareFiles((File)first, (File)second);

                case 0:
                    return compareFiles((File)first, (File)second);
            }
		
	}
}
