/*
 * Compares either files by modification time (mode 0) or LaunchedAppInfo objects (any other mode).
 * LaunchedAppInfo objects are ordered by run count, and the last-used time breaks ties.
 */
package app.storage;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import net.telrovex.applauncher.apps.LaunchedAppInfo;

public final class RecencyComparator implements Comparator {

    public final int mode;
    public boolean ascending;
	
    public RecencyComparator(int mode) {
    
        this.mode = mode;
        // Both branches set ascending to true, so every mode starts in the same direction. Callers
        // may flip the public flag.
        switch(mode) {
        
            case 1:
                this.ascending = true;
                return;

            default:
                this.ascending = true;
                return;
        }
    }
	
    @Override
    public int compare(Object left,Object right) {

        switch(this.mode) {

            case 0:
                File firstFile = (File)left;
                File secondFile = (File)right;
                // Equal timestamps compare as 0, and descending order just swaps the operands.
                return this.ascending ? Long.compare(firstFile.lastModified(), secondFile.lastModified()) : Long.compare(secondFile.lastModified(), firstFile.lastModified());

            default:
                LaunchedAppInfo first = (LaunchedAppInfo)left;
                LaunchedAppInfo second = (LaunchedAppInfo)right;
                int runs;
                int otherRuns;
                // Swapping the operands reverses the order: comparing 3 runs with 5 gives a
                // negative result ascending and a positive one descending.
                if(this.ascending) {
                    runs = first.getRuns();
                    otherRuns = second.getRuns();
                } else {
                    runs = second.getRuns();
                    otherRuns = first.getRuns();
                }
                int result = Integer.compare(runs, otherRuns);
                if(0 == result) {
                
                    Date firstUsed = first.getLastUsed();
                    Date secondUsed = second.getLastUsed();
                    // If either date is null, the tie stands and 0 is returned.
                    if((null == firstUsed) || null == secondUsed)
                        return result;

                    result = this.ascending ? Long.compare(firstUsed.getTime(), secondUsed.getTime()) : Long.compare(secondUsed.getTime(), firstUsed.getTime());
                	
                }

                return result;

        }
    }
}
