/*
 * Compares requests only by priority, so lower numbers sort first and equal priorities compare as
 * 0.
 */
package app.scene;

import java.util.Comparator;

/** Orders a synthesizer's DecodeRequests by priority, earliest first. */
public final class EventComparator implements Comparator<DecodeRequest> {

	public EventComparator() {
	}

	@Override
	public int compare(DecodeRequest a, DecodeRequest b) {
		return Integer.compare(a.priority, b.priority);
	}
}
