package app.core;

public class ResourceLoaderThread extends ResourceLoader implements Runnable
{

    private boolean running = true;

    private boolean pending;

    private int priority;

    private String label;

    private boolean loop;

    public ResourceLoaderThread(boolean sync)
    {
        super(sync);
    }

    /**
     * Only records the request; the load itself runs on this thread's next pass in run.
     */
    public void start(String label, int priority, boolean loop)
    {
        this.label = label;
        this.priority = priority;
        this.loop = loop;
        pending = true;
    }

    public void run()
    {
        while (running)
        {
            try
            {
                // Each pass is padded to at least GameEngine.frameDelay, and a pass that took
                // longer does not sleep. Exceptions are printed and the loop carries on.
                long start = System.currentTimeMillis();
                if (pending)
                {
                    super.start(label, priority, loop);
                    pending = false;
                }

                long delta = System.currentTimeMillis() - start;
                if (delta < GameEngine.frameDelay)
                    Thread.sleep(GameEngine.frameDelay - delta);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
