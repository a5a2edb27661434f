/*
 * Passes an existing file to the Android print framework as a document named jobName plus ".pdf",
 * with an unknown page count. onLayout reports that metadata. onWrite then copies the file's bytes
 * unchanged into the destination descriptor in 16 KiB chunks.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class FilePrintAdapter extends PrintDocumentAdapter
{
	final File file;
	final String jobName;

	public FilePrintAdapter( final File file, final String jobName )
	{
		super();
		this.jobName = jobName;
		this.file = file;
	}

	@Override public final void onLayout( final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback callback, final Bundle metadata )
	{
		if ( cancellationSignal.isCanceled() )
			callback.onLayoutCancelled();
		else
		{
			final PrintDocumentInfo info = new PrintDocumentInfo.Builder( StringUtils.concat( new StringBuilder(), jobName, ".pdf" ) ).setContentType( PrintDocumentInfo.CONTENT_TYPE_DOCUMENT ).setPageCount( PrintDocumentInfo.PAGE_COUNT_UNKNOWN ).build();
			// Reports the layout as changed whenever the new attributes differ from the old ones,
			// for example a different paper size, so the framework asks for a fresh write.
			callback.onLayoutFinished( info, !newAttributes.equals( oldAttributes ) );
		}
	}

	@Override public final void onWrite( final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback )
	{
		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new FileInputStream( file );
			output = new FileOutputStream( destination.getFileDescriptor() );
			final byte[] buf = new byte[ 16 * 1024 ];
			int bytesRead;
			// Checks for cancellation before writing each chunk. On cancel the loop breaks with
			// bytesRead still zero or more, so the finished callback below is skipped.
			while ( ( bytesRead = input.read( buf ) ) >= 0 )
				if ( cancellationSignal.isCanceled() )
				{
					callback.onWriteCancelled();
					break;
				}
				else
					output.write( buf, 0, bytesRead );
			// True only when the read hit end of file; the whole file was copied, so all pages are
			// reported.
			if ( bytesRead < 0 )
				callback.onWriteFinished( new PageRange[] { PageRange.ALL_PAGES } );
		}
		catch ( final Exception ee )
		{
			// Any open or I/O error ends the job as failed; both streams are still closed in
			// finally, and close errors are ignored.
			callback.onWriteFailed( ee.toString() );
		}
		finally
		{
			if ( input != null )
				try
				{
					input.close();
				}
				catch ( final Exception dummy )
				{
				}
			if ( output != null )
				try
				{
					output.close();
				}
				catch ( final Exception dummy )
				{
				}
		}
	}
}
