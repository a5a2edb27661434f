package gps.ils.vor.glasscockpit;

class LatitudeLongitude 
{
    /**
     * Units are not stated here.
     */
    double latitude; 

    double longitude;
}
