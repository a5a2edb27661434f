package gps.ils.vor.glasscockpit.tools;

/** Told how many route legs the wind sampling has done. */
public interface LegProgressListener
{
    void onLegProgress(int legsDone);
}
