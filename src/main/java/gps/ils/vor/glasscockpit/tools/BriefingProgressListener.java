/*
 * A callback pair a long job uses: a cancellation query and a text sink for progress.
 */
package gps.ils.vor.glasscockpit.tools;

/** Progress of a background briefing job: asked whether it was cancelled and told the progress text. */
public interface BriefingProgressListener
{
    boolean isCancelled();

    void updateProgress(String text);
}
