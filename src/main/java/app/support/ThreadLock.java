/*
 * Process-wide singleton holding two empty StringBuilder objects. getPrimary returns the first one
 * while holding the instance's monitor.
 */
package app.support;

public final class ThreadLock {

    public static final ThreadLock INSTANCE = new ThreadLock();
    public final StringBuilder primary = new StringBuilder(0);
    public final StringBuilder secondary = new StringBuilder(0);

    
    public synchronized Object getPrimary() {
    
        return this.primary;
        
    }

}
