/*
 * Keeps at most one read-only RandomAccessFile open and returns it again while the same path is
 * asked for.
 */
package gps.ils.vor.glasscockpit.data.elev;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ElevationFileReader {
	private String path = null;
	private RandomAccessFile raf = null;

	private ElevationFileReader() {
	}

	public ElevationFileReader(int i) {
		this();
	}
	
	public final void close(){
		if (raf != null)
			try {
				raf.close();
			} catch (IOException e) {
			}			
		raf = null;
		path = null;
	}
	
	/**
	 * The path must not be null; on a new path the old file is closed first, so a failed open
	 * leaves nothing open and the next call tries again.
	 */
	public final RandomAccessFile open(String _path) throws FileNotFoundException{
    	if(!_path.equals(path)){
    		close();
    		raf = new RandomAccessFile(_path, "r");
    		path = _path;
    	}
    	return raf;
	}
}
