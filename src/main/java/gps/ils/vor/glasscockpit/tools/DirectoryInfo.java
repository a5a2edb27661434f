/*
 * Walks a file tree recursively, counting files and directories, summing file sizes and
 * remembering the largest file's size and name. Create an instance, call scan on a root, then read
 * the getters or toString. Nothing resets the counters, so repeated scans keep adding to the same
 * totals.
 */
package gps.ils.vor.glasscockpit.tools;

import java.io.File;

public class DirectoryInfo
{
    private int filesNum      ;
    private int directoriesNum;

    private long totalFilesSize;
    private long largestFileSize ;
    private String largestFileName;

    public DirectoryInfo()
    {
        filesNum       = 0;
        // starts at -1 so the scanned root directory itself is not counted
        directoriesNum = 0 - 1;

        totalFilesSize = 0;
        largestFileSize = 0;
        largestFileName = "";
    }

    /**
     * Depth-first: a directory bumps the directory count and scans each child, and anything else
     * is counted as a file. An exception is printed and ends only the call that threw it.
     */
    public final void scan( File dirName )
    {
        try
        {
            if ( dirName.isDirectory() )
            {
                directoriesNum += 1;
                File[] dirContent = dirName.listFiles();
                for ( File item : dirContent ) scan( item );
            }
            else
            {
                filesNum += 1;
                long size = dirName.length();
                totalFilesSize += size;

                // The strict comparison keeps the first file found on a tie, and empty files never
                // replace the initial zero, so the name can stay empty.
                if ( size > largestFileSize )
                {
                    largestFileSize = size;
                    largestFileName = dirName.getName();
                }
            }
        }
        catch( Exception e ){ e.printStackTrace(); }
    }

    public final long getLargestFileSize()
    {
        return largestFileSize;
    }

    public final long getTotalFilesSize()
    {
        return totalFilesSize;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DirectoryInfo");
        sb.append("\nfilesNum = ").append( String.format("%,d", filesNum ) );

        int directoriesNum_ = directoriesNum;
        // Before any scan, or after scanning a single plain file, the count is still -1, so it is
        // shown as 0.
        if ( directoriesNum_ < 0 ) directoriesNum_ = 0;
        sb.append("\ndirectoriesNum  = ").append( String.format("%,d", directoriesNum_ ) );
        sb.append("\ntotalFilesSize  = ").append( String.format("%,d", totalFilesSize ) );
        sb.append("\nlargestFileSize = ").append( String.format("%,d", largestFileSize ) );
        sb.append("\nlargestFileName = ").append ( largestFileName );
        return sb.toString();
    }

}
