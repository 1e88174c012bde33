/*
 * Runs a dispatch of its dispatcher's pending state, read when run executes, not at construction.
 */
package unnamed;

final class DispatchTask implements Runnable
{
    private final Dispatcher dispatcher;

    DispatchTask(final Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run()
    {
        dispatcher.dispatch(dispatcher.state.pending);
    }
}
