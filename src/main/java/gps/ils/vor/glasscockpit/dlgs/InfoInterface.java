package gps.ils.vor.glasscockpit.dlgs;

/**
 * Interface to common information message
 *
 */
interface InfoInterface
{
    /**
     * Implementations shown here return null.
     */
    InfoInterface clone(InfoInterface info);
}
