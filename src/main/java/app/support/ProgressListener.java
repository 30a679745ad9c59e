package app.support;

/**
 * StreamCopier passes each read's byte count, boxed as an Integer.
 */
public interface ProgressListener { 
    
    // called with the number of bytes handled in each step
    public void update(Object status);
}
