/*
 * Works out once, in the constructor, whether any job reached by repeatedly following vf-typed
 * states (read through m70.b_3) reports K() as true, and stores that in terminal. K() returns this
 * stored flag and L() always returns true. The argument is handed to P before the state is read.
 */
package unnamed;

public class ChainTerminalNode extends m70
{
    public final boolean terminal;

    public ChainTerminalNode(g70 deferred)
    {
        super(true);
        P(deferred);

        l70 node = null;
        // The walk begins at the job returned by i() on this node's own state, so this node's own
        // K() is never asked. If that state is not a vf, no walk happens and terminal stays false.
        uf currentJobState = (uf) m70.b_3.get(this);
        if (currentJobState instanceof vf)
        {
            node = (vf) currentJobState;
        }
        boolean hasTerminal = false;
        if (node != null)
        {
            m70 job = node.i();
            // walk up the chain until a job reports K() or the chain ends
            while (true)
            {
                if (job.K())
                {
                    hasTerminal = true;
                    break;
                }
                node = null;
                // Each step moves on through the current job's own state. The first state that is
                // not a vf ends the walk with terminal false.
                uf nextJobState = (uf) m70.b_3.get(job);
                if (nextJobState instanceof vf)
                {
                    node = (vf) nextJobState;
                }
                if (node == null)
                {
                    break;
                }
                job = node.i();
            }
        }
        terminal = hasTerminal;
    }

    @Override
    public final boolean K()
    {
        return terminal;
    }

    @Override
    public final boolean L()
    {
        return true;
    }
}
