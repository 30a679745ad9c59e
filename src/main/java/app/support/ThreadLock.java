package app.support;

public final class ThreadLock {

    public static final ThreadLock INSTANCE = new ThreadLock();
    public final StringBuilder primary =
        new StringBuilder((new Integer(0)).intValue());
    public final StringBuilder secondary =
        new StringBuilder((new Integer(0)).intValue());

    
    public synchronized Object getPrimary() {
    
        return this.primary;
        
    }

}
