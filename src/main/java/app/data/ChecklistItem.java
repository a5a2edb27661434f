/*
 * Immutable pairing of a timestamp with a Source, returned through the accessors ChecklistRenderer
 * declares; it offers no fallback, so getFallback returns null.
 */
package app.data;

import io.Reader;
import io.Source;

public final class ChecklistItem extends ChecklistRenderer
{
	public final long timestamp;
	public final Source source;
	
	public ChecklistItem(long timestamp, Source source)
	{
		this.timestamp = timestamp;
		this.source = source;
	}

	@Override public final Reader getSource() {
		return source;
	}

	@Override public final long getTimestamp() {
		return timestamp;
	}

	@Override public final Fallback getFallback() {
		return null;
	}
}
