package app.core;

public class ResourceLoaderThread extends ResourceLoader implements Runnable
{

    private boolean running = true;

    private boolean pending;

    private int level;

    private String label;

    private boolean loop;

    public ResourceLoaderThread(boolean sync)
    {
        super(sync);
    }

    /**
     * Only records the request; the load itself runs on this thread's next pass in run.
     */
    public synchronized void start(String label, int level, boolean loop)
    {
        this.label = label;
        this.level = level;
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
                // The request is taken and cleared under the lock, so one made while the last
                // one plays is kept whole for the next pass. With none, label stays null and
                // super.start ignores it.
                String label = null;
                int level = 0;
                boolean loop = false;
                synchronized (this)
                {
                    if (pending)
                    {
                        label = this.label;
                        level = this.level;
                        loop = this.loop;
                        pending = false;
                    }
                }
                super.start(label, level, loop);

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
